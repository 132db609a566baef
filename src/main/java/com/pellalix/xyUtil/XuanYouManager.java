/*
 * Static facade that initializes the SDK and runs its login and pay requests. init reads game id,
 * key and channel from manifest meta-data into static fields, asks for READ_PHONE_STATE on Android
 * 6.0 and later and stops until onRequestPermissionsResult re-enters it, then writes a first-start
 * marker, starts xyUtil on the UI thread and loads ysdkconf.ini. login and pay require s_isInit,
 * keep their callback in a static field, set xyUtil.s_activityType and issue a GET through
 * xyUtil.httpGet. The JSON reply must carry ret 0 for the callback to run; other outcomes are only
 * logged. All state is static and shared by every caller.
 */
package com.pellalix.xyUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

// 玄游SDK的统一入口
public class XuanYouManager {

    /**
     * These values are stored in xyUtil.s_activityType; they are non-final statics, so any code
     * can change them.
     */
    public static int ACTIVITY_TYPE_LOGIN = 0;   // 登陆
    public static int ACTIVITY_TYPE_PAY = 1;     // 支付
    public static int ACTIVITY_TYPE_FLOAT = 2;   // 悬浮

    public static String SDK_VERSION = "3.2.2";


    /**
     * Becomes true only once init gets past the permission check; login and pay refuse to run
     * while it is false, and a later init returns right after updating m_activity.
     */
    protected static boolean s_isInit = false;
    protected static boolean s_isDebug = false;  // 是否是debug模式
    protected static String deviceID = "";
    protected static boolean s_isSdkDebug = false;  // 是否是Sdk调试模式


    protected static XuanYouManager s_instance = new XuanYouManager();
    protected static String s_appId = "";
    protected static String s_appKey = "";
    protected static String s_appTag = "";
    protected static String s_ChannelID = "";
    /**
     * Host activity used by getConfig, the permission callback, toasts and the UI-thread work;
     * each init call replaces it.
     */
    public static Activity m_activity = null;

    // 回调对象
    protected static XuanYouLoginCallback s_loginCallback = null;
    /**
     * Only the latest callback is kept: a second login or pay before the first reply arrives makes
     * both replies go to the newer callback.
     */
    protected static XuanYouPayCallback s_payCallback = null;

    
    public static String getAppId() {
        return s_appId;
    }

    public static String getAppKey() {
        return s_appKey;
    }

    public static String getAppTag() {

        if("" == s_appTag) {
            return s_appId;
        }
        return s_appTag;
    }
    public static String getChannelID() {
        return s_ChannelID;
    }

    public static XuanYouManager getInstance() {
        return s_instance;
    }
    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * 当前是否是debug模式
     * return boolean
     */
    public static boolean isDebug() {
        return s_isDebug;
    }
    /**
     * 当前是否是Sdk调试模式
     * return boolean
     */
    public static boolean isSdkDebug() {
        return s_isSdkDebug;
    }

    /**
     * The host Activity has to forward its permission result here, because init requests
     * READ_PHONE_STATE through that Activity with request code 0.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) { //requestCode与申请权限时传入的一致
            // This assumes init asked for exactly one permission with request code 0; an empty
            // grantResults array, which the platform delivers when the request is interrupted,
            // counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //用户同意权限，重新初始化
                init(m_activity, s_isDebug, deviceID);
            }else{
                //用户不同意，提示用户打开权限
                Toast.makeText(m_activity,"拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads a manifest meta-data value from m_activity, so m_activity must already be set. Numeric
     * values come back through toString, e.g. 123 as "123". A missing key shows a toast and gives
     * ""; a package-lookup failure gives "" with no toast.
     */
    protected static String getConfig(String key) {
        Activity activity = m_activity;
        String value;
        try {
            String pkg = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;

            if (metaData != null && metaData.containsKey(key)) {
                value = metaData.get(key).toString();
            } else {
                Toast.makeText(activity, "获取" + key + "字段失败", Toast.LENGTH_SHORT).show();
                value = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            value = "";
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 初始化玄游平台SDK
     * @param newActivity 主Activity对象
     * @param isDebug 是否是debug模式
     * @param deviceId 用户设备ID
     */
    public static void init(final Activity newActivity, final boolean isDebug, final String deviceId) {
        // Stored before the init check and before getConfig, which reads it, so a repeated init,
        // including the one from onRequestPermissionsResult, points later calls at the newest
        // activity.
        m_activity = newActivity;
        if (s_isInit) {
            return;
        }

        getConfig("sdk_tag");
        String appId = getConfig("xy_game_id");
        String appKey = getConfig("xy_game_key");
        String channelID = getConfig("xy_game_channelID");

        s_appId = appId;
        s_appKey = appKey;
        s_appTag = appId;
        // Debug flag and device id are stored before the permission check so
        // onRequestPermissionsResult can pass the same values when it calls init again.
        s_isDebug = isDebug;
        deviceID = deviceId;
        s_isSdkDebug = isDebug;
        s_ChannelID = channelID;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//6.0才用动态权限
            int permission = newActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE); //检查是否有某个权限
            Log.i("AudioRecorder", "check permission = " + permission);
            // Without the permission init returns here with s_isInit still false; a grant
            // re-enters init, which repeats the config reads and then continues.
            if(permission != PackageManager.PERMISSION_GRANTED) {
                newActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},0);
                return ;
            }
        }

        // 在UI线程中标记首次启动并初始化xyUtil
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                // 如果这是第一次启动，保存标记
                do {
                    try {
                        String fileName = "firstStart.txt";
                        File file = new File(m_activity.getFilesDir().getPath() + "/" + fileName);
                        if (file.exists()) { break; }
                        // Set before the write, so if writing fails this run still counts as a
                        // first start, and the next start, finding no file, does too.
                        xyUtil.s_isfirstStart = 1;
                        FileOutputStream fos = m_activity.openFileOutput(fileName, Context.MODE_PRIVATE);
                        fos.write(("true").getBytes());
                        fos.close();
                    }catch (Exception e) {
                    }
                } while(false);

                xyUtil.getInstance().init(m_activity, deviceId);
            }
        });

        s_isInit = true;
        if (s_isDebug) {
            xyUtil.getInstance().logs("init sdk succ!");
        }
        // 读取ysdk配置文件
        YSDK_GetDeploy.getInstance().IniReaderHasSection(newActivity, "ysdkconf.ini");
    }

    /**
     * 玄游平台登陆验证
     * @param activity 活动对象
     * @param loginInfo 登陆信息
     * @param callback 登陆成功后的回调
     */
    public static void login(Activity activity, JSONObject loginInfo, XuanYouLoginCallback callback) {
        // The callback is stored only after this check, so a login before init never calls the new
        // callback and leaves any earlier one in place.
        if (!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("login fail: not init sdk!");
            return;
        }
        s_loginCallback = callback;
        do {
            xyUtil.s_activityType = ACTIVITY_TYPE_LOGIN;

            // loginInfo is serialized with toString and given to xyUtil.getYsdkLoginUrl to build
            // the GET url.
            String loginUrl = xyUtil.getYsdkLoginUrl(m_activity, loginInfo.toString());
            xyUtil.httpGet(xyUtil.REQUEST_TYPE_LOGIN, loginUrl, new xyUtil.HttpCallback() {
                @Override
                public void httpCallback(int requestCode, int retCode, String msg) {
                    do {
                        if (retCode != 0) {
                            xyUtil.getInstance().logs("游戏登录失败:" + msg);
                            break;
                        }

                        // Success needs a reply like
                        // {"ret":0,"data":{"user_id":"u1","session_id":"s1","is_register":"1"}}; a
                        // nonzero ret or missing data or ids are only logged, and a missing
                        // is_register or a non-JSON body ends in the JSONException catch.
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            int code = jsonObject.getInt("ret");//返回状态参数
                            do {
                                if (code != 0) {
                                    xyUtil.getInstance().logs("游戏登录失败:" + msg);
                                    break;
                                }

                                xyUtil.getInstance().logs("游戏登录成功:" + msg);
                                // The has checks come first because getJSONObject and getString
                                // throw JSONException on a missing key rather than return null.
                                if (!jsonObject.has("data") || jsonObject.getJSONObject("data") == null) {
                                    xyUtil.getInstance().logs("login callback data empty!");
                                    break;
                                }
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (!dataObject.has("user_id") || dataObject.getString("user_id") == null ||
                                        !dataObject.has("session_id") || dataObject.getString("session_id") == null)
                                {
                                    xyUtil.getInstance().logs("login callback data arg empty!");
                                    break;
                                }

                                XuanYouLoginCallback.Data data = new XuanYouLoginCallback.Data();
                                data.userId = dataObject.getString("user_id");
                                data.sessionId = dataObject.getString("session_id");
                                // Only the string "1" counts as a registration; "0", "true" or any
                                // other value sets isRegister false.
                                if (dataObject.getString("is_register").equals("1")) {
                                    data.isRegister = true;
                                }
                                else {
                                    data.isRegister = false;
                                }
                                // Cached in YYUserData before the callback runs, so code reached
                                // from the callback already sees the new id.
                                YYUserData.s_curUserId = dataObject.getString("user_id");   // 缓存已登陆的玄游id
                                s_loginCallback.run(0, "succeed", data);
                            }while(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }while(false);
                }
            });



        } while (false);
    }

    /**
     * 同步角色信息并上报
     * @param report_data 需要上传的数据
     * @param serverId 服务器id
     * @param roleId 角色id
     * @param roleName 角色昵称
     * @param roleLevel 角色等级
     */
    public static void setUserInfo(String report_data, String serverId, String roleId, String roleName, String roleLevel)
    {
        // Role fields are cached in YYUserData before onReport, which itself is given only false
        // and report_data.
        YYUserData.s_serverId = serverId;
        YYUserData.s_roleId = roleId;
        YYUserData.s_roleName = roleName;
        YYUserData.s_roleLevel = roleLevel;
        xyUtil.getInstance().onReport(false, report_data);
    }

    /**
     * 创建支付订单
     * @param activity 当前活动对象
     * @param payMoney 支付金额，单位元，不能小于1分钱
     * @param goodsName 支付商品的名称
     * @param userOrderId  用户订单id
     * @param userData 用户数据
     * @param callback  订单创建成功后的回调
     */
    public static void pay(Activity activity, double payMoney, String goodsName,
                           String userOrderId, String userData, XuanYouPayCallback callback) {
        if (!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("pay fail: not init sdk!");
            return;
        }
        // Checked before truncation, so 0.01 passes as 0.01 while 0.009 is refused.
        if (payMoney <0.01) {
            Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("pay fail: money must be more than 0!");
            return;
        }

        if (goodsName.equals("")) {
            xyUtil.getInstance().logs("pay fail: goodsName empty!");
            return;
        }

        if (userOrderId.equals("")) {
            xyUtil.getInstance().logs("pay fail: userOrderId empty!");
            return;
        }

        // 金额保留两位小数（截断）
        payMoney = (int)(payMoney*100);
        payMoney = payMoney/100;

        s_payCallback = callback;
        // 保存下单数据
        xyUtil.s_payMoney = payMoney;
        xyUtil.s_goodsName = goodsName;
        xyUtil.s_userOrderId = userOrderId;
        xyUtil.s_userData = userData;
        xyUtil.s_activityType = ACTIVITY_TYPE_PAY;

        // 直接下单
        String signUrl = xyUtil.getSignUrl(m_activity, xyUtil.PAY_TYPE_YSDK);
        xyUtil.httpGet(10000, signUrl, new xyUtil.HttpCallback() {
            @Override
            public void httpCallback(int requestCode, int retCode, String msg) {
                xyUtil.getInstance().logs("下单结果 " + msg);
                if (retCode != 0) {
                    // 网络请求失败
                    return;
                }

                // data is read before ret, so a reply without a data object goes to the
                // JSONException catch even when ret is nonzero; only ret 0 with user_id, order_id
                // and notifyUrl reaches the callback.
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                    int code = jsonObject.getInt("ret");//返回状态参数
                    if (code != 0) {
                        xyUtil.getInstance().logs("下单失败 " + msg);
                    } else {
                        xyUtil.getInstance().logs("下单成功 " + msg);
                        XuanYouPayCallback.Data data = new XuanYouPayCallback.Data();
                        data.user_id = dataJsonObj.getString("user_id");
                        data.order_id = dataJsonObj.getString("order_id");
                        data.notify_Url = dataJsonObj.getString("notifyUrl");
                        s_payCallback.run(0, data);
                    }
                } catch (JSONException e) { e.printStackTrace();}
            }
        });
    }

    /**
     * Changes only xyUtil.isDebug; isDebug() and s_isDebug here keep the value passed to init.
     */
    public static void setDebug(Boolean isDebug) {
        xyUtil.isDebug = isDebug;
    }

    /**
     * 显示msg字符串的Toast
     * @param msg 需要显示的字符串
     */
    public static void showToastTips(String msg) {
        // Needs init to have set m_activity.
        Toast.makeText(m_activity, msg, Toast.LENGTH_LONG).show();
    }
}
