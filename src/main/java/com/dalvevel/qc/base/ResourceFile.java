/*
 * One resource entry: download URI, local path, size, MD5 and level. GameUpdater uses it both as a
 * scratch record while flattening the manifest and as the items of the download list.
 */
package com.dalvevel.qc.base;

public class ResourceFile {
	private String m_Uri;
	private String m_Path;
	private int m_Size;
	private String m_Md5;
	private int m_Level;
	
	/**
	 * Size and level start at 0; the URI, path and MD5 stay null until set.
	 */
	public ResourceFile(){
		this.setSize(0);		
		this.setLevel(0);
	}
		
	public String getPath() {
		return m_Path;
	}
	
	public void setPath(String m_Path) {
		this.m_Path = m_Path;
	}	
	
	public int getSize() {
		return m_Size;
	}

	public void setSize(int m_Size) {
		this.m_Size = m_Size;
	}

	public String getMd5() {
		return m_Md5;
	}
	
	public void setMd5(String m_Md5) {
		this.m_Md5 = m_Md5;
	}
	
	public int getLevel() {
		return m_Level;
	}

	public void setLevel(int m_Level) {
		this.m_Level = m_Level;
	}
	
	@Override
	public String toString() {
		// The URI is not part of the text.
		return String.format("path=%s, size=%d, md5=%s, level=%d",
				m_Path, m_Size, m_Md5, m_Level);
	}

	public String getUri() {
		return m_Uri;
	}

	public void setUri(String m_Uri) {
		this.m_Uri = m_Uri;
	}

}
