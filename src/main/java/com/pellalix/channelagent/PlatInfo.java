/*
 * Platform settings returned by Accessor.GetPlatInfo: the show flags are ints starting at 0, the
 * ready flag starts true and the zone id starts null.
 */
package com.pellalix.channelagent;

public class PlatInfo {

	public int GetEvalShow() {
		return evalShow;
	}

	public int GetFacebookEffectShow() {
		return facebookEffectShow;
	}

	public int GetFacebookShow() {
		return facebookShow;
	}

	public int GetMoreMaiShow() {
		return moreMaiShow;
	}

	/**
	 * Reads isZoneIdReady, which SetPlatInfoReady writes.
	 */
	public boolean GetPlatInfoReady() {
		return isZoneIdReady;
	}

	public String GetPlatInfoZoneId() {
		return zoneIdInInitQuery;
	}

	public void SetEvalShow(int param) {
		evalShow = param;
	}

    public void SetFacebookEffectShow(int param) {
    	facebookEffectShow = param;
    }

	public void SetFacebookShow(int param) {
		facebookShow = param;
	}

	public void SetMoreMaiShow(int param) {
		moreMaiShow = param;
	}

	public void SetPlatInfoReady(boolean param) {
		isZoneIdReady = param;
	}

	public void SetPlatInfoZoneId(String param) {
		zoneIdInInitQuery = param;
	}

	private int evalShow = 0;

    private int facebookEffectShow = 0;

	private int facebookShow = 0;

	/**
	 * Starts true, so the info counts as ready unless something clears it.
	 */
	private boolean isZoneIdReady = true;

	private int moreMaiShow = 0;

	private String zoneIdInInitQuery = null;
}
