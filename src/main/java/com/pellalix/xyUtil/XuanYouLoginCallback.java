package com.pellalix.xyUtil;

/**
 * Called by XuanYouManager.login once the server has accepted the login.
 */
public interface XuanYouLoginCallback {
    void run(int code, String msg, Data data);

    /**
     * Public fields and no constructor, so each string is null until assigned.
     */
    class Data {
        public String userId;
        public String sessionId;
        public boolean isRegister;
    }
}
