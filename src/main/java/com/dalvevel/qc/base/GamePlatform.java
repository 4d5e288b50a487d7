/*
 * Holds the platform id, channel and update-server base URL read from the manifest, with defaults
 * for values that were never set. It builds the update-check and resource-list URLs from the base
 * URL and platform id.
 */
package com.dalvevel.qc.base;

import com.dalvevel.qc.base.util.QcUtil;

public class GamePlatform {
	private int m_iPlatform = 1;
	private String m_ChannelIdentifier = "not set";
	private String m_UpdateServerBaseUrl = "http://127.0.0.1";
	
	public int getPlatform() {
		return m_iPlatform;
	}

	public void setPlatform(int m_iPlatform) {
		this.m_iPlatform = m_iPlatform;
	}

	public String getChannelIdentifier() {
		return m_ChannelIdentifier;
	}

	public void setChannelIdentifier(String m_ChannelIdentifier) {
		this.m_ChannelIdentifier = m_ChannelIdentifier;
	}

	public String getUpdateServerBaseUrl() {
		return m_UpdateServerBaseUrl;
	}

	public void setUpdateServerBaseUrl(String m_UpdateServerBaseUrl) {
		this.m_UpdateServerBaseUrl = m_UpdateServerBaseUrl;
	}
		
	public String getCheckUpdateUrl(){
		// For platform 3 this joins the base URL with "update/check_update?platform=3"; how the
		// slash between them is handled is up to QcUtil.joinUrl.
		return QcUtil.joinUrl(getUpdateServerBaseUrl(), 
				String.format("update/check_update?platform=%d", getPlatform()));
	}
	
	public String getCheckResourceList(){
		return QcUtil.joinUrl(getUpdateServerBaseUrl(),
				String.format("update/check_reslist?platform=%d", getPlatform()));
	}
}
