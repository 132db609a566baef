/*
 * Handler that runs blocking GET requests on its looper's thread and posts each result back
 * through xyUtil.runMainThread. Each message carries the request type, url and callback; httpGet
 * fetches the url and passes retCode 0 with the body, or -1 with an error text or "", to the
 * callback. A static set, guarded by a lock because disconnect and the posted runnable may run on
 * other threads, records callbacks in flight; disconnect removes one so its result is dropped.
 */
package com.pellalix.xyUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class YYHttpHandler extends Handler {

    // 判断某个请求是否有效 如果连接在回调时已经断掉了则不往下操作
    private static ReentrantLock s_lock = new ReentrantLock();// 线程锁,主要用于操作requestSet
    /**
     * Holds callbacks of requests in flight; a result is delivered only while its callback is
     * still here, and the set keeps one entry per callback object.
     */
    private static HashSet<xyUtil.HttpCallback> s_requestSet = new HashSet<>();

    YYHttpHandler(Looper looper) {
        super(looper);
    }

    /**
     * Removing a callback before its result is posted drops that result; removal after delivery
     * has no effect.
     */
    public static void disconnect(xyUtil.HttpCallback httpCallback) {
        s_lock.lock();
        s_requestSet.remove(httpCallback);
        s_lock.unlock();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        String url = bundle.getString("url");
        // The message carries the request type in what, the url under "url" in its data, and the
        // callback in obj.
        httpGet(msg.what, url, (xyUtil.HttpCallback)msg.obj);
    }

    public void httpGet(final int requestType, String urlStr, final xyUtil.HttpCallback callback) {
        HttpURLConnection con = null;
        int retCode = 0;
        String msg = "";
        s_lock.lock();
        // Added before the request starts so a disconnect during the blocking read can stop
        // delivery.
        s_requestSet.add(callback);
        s_lock.unlock();
        InputStreamReader in = null;
        // 初始化连接
        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            // A stalled server fails the request after the read timeout instead of blocking this
            // looper thread.
            con.setConnectTimeout(5*1000);		//连接超时
            con.setReadTimeout(5*1000);			//读取超时
            con.setUseCaches(false);					//不使用缓存
            con.setInstanceFollowRedirects(true);	//重定向
            con.setRequestMethod("GET"); 			// 请求方法
            in = new InputStreamReader(con.getInputStream());
            /** 获取连接的返回码 注意，如果连接失败，这里获取不到返回码，收进try,catch里面统一处理 **/
            int responseCode = con.getResponseCode(); 	//结果码
            if (responseCode == HttpURLConnection.HTTP_OK) { // 当返回状态为OK时
                BufferedReader bf = new BufferedReader(in);
                String line;
                while((line = bf.readLine()) != null) {
                    // Lines are joined with no separator, so a body with lines "a" and "b" arrives
                    // as "ab".
                    msg += line;
                }
            } else {
                xyUtil.getInstance().logs("request net error 错误码：" + responseCode);
                msg = "错误码：" + responseCode;
                retCode = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            xyUtil.getInstance().logs("request connect fail " + e.getMessage());
            retCode = -1;
        } finally {
            if (con != null) {
                // 断开连接
                con.disconnect();
            }
        }

        // 将retCode转化为final型返回用于在主线程中使用
        final int finalRetCode = retCode;
        final String finalMsg = msg;
        xyUtil.runMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                // 判断是不是该请求
                s_lock.lock();
                // Removal on delivery means that if the same callback object is used for two
                // requests in flight, only the first result is delivered.
                if (s_requestSet.contains(callback)) {
                    s_requestSet.remove(callback);
                    s_lock.unlock();
                    callback.httpCallback(requestType, finalRetCode, finalMsg);
                } else {
                    s_lock.unlock();
                }
            }
        });
    }
}
