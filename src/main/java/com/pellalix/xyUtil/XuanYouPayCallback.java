package com.pellalix.xyUtil;

/**
 * Called by XuanYouManager.pay once the server has created the order.
 */
public interface XuanYouPayCallback {
    void run(int code, Data data);

    /**
     * Public fields and no constructor, so each string is null until assigned.
     */
    class Data {
        public String user_id;
        public String order_id;
        public String notify_Url;
    }
}
