/*
 * Result of a Mai request, handed to the listener through Accessor.MaiCallBack, carrying the
 * originating MaiRequest along with error, session id, timestamp and user data; every field is
 * null until set.
 */
package com.pellalix.channelagent;

public class MaiData {

	public String GetError() {
		return error;
	}

	public MaiRequest GetMaiRequest() {
		return maiRequest;
	}

	public String GetSessionId() {
		return sessionId;
	}

	public String GetTimeStamp() {
		return timeStamp;
	}

	public String GetUserData() {
		return userData;
	}

	public void SetError(String param) {
		error = param;
	}

	/**
	 * Stores the reference itself, so later changes to that request show through GetMaiRequest.
	 */
	public void SetMaiRequest(MaiRequest param) {
		maiRequest = param;
	}

	public void SetSessionId(String param) {
		sessionId = param;
	}

	public void SetTimeStamp(String param) {
		timeStamp = param;
	}

	public void SetUserData(String param) {
		userData = param;
	}

	private String error;
	private MaiRequest maiRequest;
	private String sessionId;
	private String timeStamp;
	private String userData;
}
