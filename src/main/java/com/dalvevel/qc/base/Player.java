/*
 * Public data holder for a player's id, name, level and zone, produced by native code through
 * GameActivity.pickupPlayer.
 */
package com.dalvevel.qc.base;

public class Player {

	public int m_PlayerId;
	public String m_PlayerName;
	public int m_PlayerLevel;
	public int m_ZoneId;
	public String m_ZoneName;

	public Player() {
		m_PlayerId = 0;
		// The name strings start empty rather than null.
		m_PlayerName = new String();
		m_PlayerLevel = 0;
		m_ZoneId = 0;
		m_ZoneName = new String();
	}

}
