/*
 * Collects app and channel identity at startup, builds MD5-signed query strings for config, login
 * and payment requests, and sends tab-separated analytics reports by HTTP GET. init fills the
 * static fields and starts a Timer whose ticks are posted to s_mainHandler, where onTimer fetches
 * the pay-type config until it succeeds and sends start and alive reports. Every request goes
 * through httpGet, which hands the URL and callback to a handler on a lazily started background
 * HandlerThread. The static fields are shared state read by all the URL builders, so until init
 * runs they hold empty strings.
 */
package com.pellalix.xyUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pellalix.nativeaccess.DeviceTool;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悠游工具类
 * 
 */
public class xyUtil {
	
	/**
	 * Request type codes passed to httpGet as the message's what: onGetInitConfig sends CONF, and
	 * every report in onReport sends REPORT.
	 */
	public static final int REQUEST_TYPE_CONF = 0;
	public static final int REQUEST_TYPE_LOGIN = 1;
	public static final int REQUEST_TYPE_REPORT = 5;
	public static final String EVENT_URL = "http://log1.sdkhost.example/log/event.php";
	public static final String YLCONF_URL = "http://gw1.sdkhost.example/sdk/conf.php";
	public static final String YLSIGN_URL = "http://gw1.sdkhost.example/pay/open.php";
	/**
	 * Not final: init fills it from the config key "xy_game_login", and getYsdkLoginUrl returns ""
	 * while it is still empty.
	 */
	public static String LOGIN_URL = "";
	
	public static final int PAY_TYPE_YSDK = 60;
	
	/**
	 * 600000 ms, the threshold that m_timerTime must reach before an alive report is sent.
	 */
	private static final long EVENT_INTERVAL = 10 * 60 * 1000; // 10分钟
	
	/**
     * 调试模式
     */
    public static boolean isDebug = false;

	/**
	 * 悠游实例
	 */
	private static xyUtil s_instance = new xyUtil();

	/**
	 * 获得函数库实例对象
	 * 
	 * @return 悠游实例
	 */
	public static xyUtil getInstance() {
		// s_instance is created eagerly when the class loads, so this never returns null.
		return s_instance;
	}
	
	/**
	 * 随机数产生器
	 */
	private static Random s_random = new Random(System.currentTimeMillis());
	
	/**
	 * 包名
	 */
	public static String s_packageName = "";

	/**
	 * APK的VersionCode
	 */
	public static String s_versionCode = "";

	/**
	 * APK的VersionName
	 */
	public static String s_versionName = "";

	/**
	 * 渠道标签
	 */
	public static String s_tag1 = "";

	/**
	 * AppTag
	 */
	public static String s_tag2 = "";

	/**
	 * 渠道标签
	 */
	public static String s_tag3 = "";

	/**
	 * 渠道标签
	 */
	public static String s_tag4 = "";

	/**
	 * 设备ID
	 */
	public static String s_deviceUuid = "";

	/**
	 * 是否首次启动
	 */
	public static int s_isfirstStart = 0;

	/**
	 * AndroidId
	 */
	public static String s_androidId = "";

	/**
	 * 序列号
	 */
	public static String s_serialNumber = "";

	/**
	 * 自定义数据
	 */
	public static String s_userData = "";

	/**
	 * 订单号
	 */
	public static String s_userOrderId = "";

	/**
	 * 商品名称
	 */
	public static String s_goodsName = "";

	/**
	 * 支付金额
	 */
	public static double s_payMoney = 0;
	
	/**
	 * 界面类型
	 */
	public static int s_activityType = 0;

	/**
	 * 主线程句柄
	 */
	private static final Handler s_mainHandler = new Handler();

	/**
	 * 运行主线程
	 * 
	 * @param r
	 *            要运行的函数
	 */
	public static void runMainThread(Runnable r) {
		// The no-argument Handler captured the Looper of the thread that initialised this class,
		// so r runs on that thread; it is the main thread only if the class is first touched
		// there.
		s_mainHandler.post(r);
	}

	/**
	 * Created together on the first getHttpHandler call and then kept, so all requests are queued
	 * on one background thread in order.
	 */
	private HandlerThread m_httpHandlerThread = null;
	private YYHttpHandler m_httpHandler = null;

	public YYHttpHandler getHttpHandler() {
		if(m_httpHandler == null) {
			if(m_httpHandlerThread == null) {
				m_httpHandlerThread = new HandlerThread("http");
				m_httpHandlerThread.start();
			}
			// getLooper blocks until the started thread has prepared its Looper, which is why the
			// thread must be started first.
			m_httpHandler = new YYHttpHandler(m_httpHandlerThread.getLooper());
		}
		return m_httpHandler;
	}
	
	public void init(Activity activity, String deviceId)
	{
		// m_timer doubles as the "already initialised" flag, so later calls do nothing. If a
		// lookup in the try block throws, the fields after it keep their defaults and setup still
		// continues.
		if (m_timer == null) {
			
			try {
				s_packageName = activity.getPackageName();

				PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(s_packageName, 0);

				s_versionCode = String.valueOf(pkgInfo.versionCode);
				s_versionName = pkgInfo.versionName;
				s_tag1 = getChannelTag(activity);
				s_tag2 = XuanYouManager.getAppTag();
				// tag3 and tag4 are plain copies of the channel tag in tag1.
				s_tag3 = s_tag1;
				s_tag4 = s_tag3;
				
				LOGIN_URL = XuanYouManager.getConfig("xy_game_login");
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// A null or empty deviceId falls back to DeviceTool.getUUID().
			if (deviceId == null || deviceId.equals("")) {
				s_deviceUuid = DeviceTool.getUUID();
			} else {
				s_deviceUuid = deviceId;
			}
			
			// 定时器
			m_timer = new Timer();
			// The Timer fires every m_timerPeriod (10 s) after an initial 10 s delay, but the work
			// is posted to s_mainHandler, so m_timerTime and onTimer are only touched on the
			// handler's thread.
			m_timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					xyUtil.runMainThread(new Runnable() {
						@Override
						public void run() {
							// m_timerTime starts at 590000, so the first tick brings it to 600000
							// and the alive check can pass at once.
							m_timerTime += m_timerPeriod;
							onTimer();						
						}
					});
				}
			}, m_timerPeriod, m_timerPeriod);
			
			// 立即执行一次
			onTimer();
		}
	}
	
	public void logs(String string) {
		if(isDebug) {
			Log.e("YLSDK", string);
		}
	}

	public static void httpGet(int msgID, String url, HttpCallback callback)
	{
		getInstance().logs("请求" + url);
		
		// The URL goes in the Bundle under "url", the request type in what and the callback
		// (possibly null) in obj.
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		msg.what = msgID;
		msg.obj = callback;
		getInstance().getHttpHandler().sendMessage(msg);
	}
	
	public String getChannelTag(Context context) {
		// "0000000000" means "no tag found"; both fallbacks below test against it.
		String channelTag = "0000000000";

		RandomAccessFile randomAccessFile = null;

		final String constSdkTag = "sdk_tag";
		try {
			final ApplicationInfo info = context.getApplicationInfo();
			String apkPath = info.publicSourceDir;
			// The first non-empty path wins: publicSourceDir, then sourceDir, then
			// getPackageCodePath. A null final path throws into the catch and the default is
			// returned.
			if (apkPath != null && apkPath.length() > 0) {
			} else {
				apkPath = info.sourceDir;
				if (apkPath != null && apkPath.length() > 0) {
				} else {
					apkPath = context.getPackageCodePath();
				}
			}

			// 渠道标签写在APK文件末尾: 10字节标签 + 结束标记
			if (apkPath.length() > 0) {
				randomAccessFile = new RandomAccessFile(apkPath, "r");
				final int tagLength = 10;
				final String tagEnd = "SDK_TAG_END_V01";
				final int tagEndLength = tagEnd.length();

				// The tag block is the last 25 bytes. For a 1000-byte file: seek to
				// 1000-10-15=975, read the tag from 975..984, then the marker from 985..999. Files
				// of 25 bytes or less are skipped.
				final long fileLen = randomAccessFile.length() - tagLength - tagEndLength;
				if (fileLen > 0) {
					randomAccessFile.seek(fileLen);
					final byte[] bytes = new byte[tagLength];
					final byte[] bytes_tag_end = new byte[tagEndLength];
					randomAccessFile.readFully(bytes);
					randomAccessFile.readFully(bytes_tag_end);
					final String str_tag_end = new String(bytes_tag_end);

					if (tagEnd.equals(str_tag_end)) {
						channelTag = new String(bytes);
					}
				}
			}

			// Falls back to the manifest meta-data "sdk_tag" with every "tag" substring removed.
			// The lookup uses s_packageName, which init sets before calling this.
			if (channelTag.equals("0000000000")) {
				final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(s_packageName, PackageManager.GET_META_DATA);
				if (appInfo.metaData != null) {
					channelTag = appInfo.metaData.getString(constSdkTag, "");
					channelTag = channelTag.replace("tag", "");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A missing meta-data key, or a value that was only "tag", leaves "" and is mapped back to
		// the default.
		if ("".equals(channelTag)) {
			channelTag = "0000000000";
		}

		return channelTag;
	}
	
	/**
	 * Order fields come from statics set elsewhere; money uses String.valueOf(double), so 6 is
	 * sent as "6.0", and time is in Unix seconds.
	 */
	public static String getSignUrl(Activity activity, int channel) 
	{
		String sign = getUrlSign(new String[]{
					 "ver", "1"
					,"app_data", s_deviceUuid
					,"app_id", XuanYouManager.getAppId()
					,"app_order_id", s_userOrderId
					,"desc", s_goodsName
					,"device", xyUtil.getUniqueId(activity)
					,"money", String.valueOf(s_payMoney)
					,"pay_type", String.valueOf(channel)
					,"server_id", YYUserData.s_serverId
					,"role_id", YYUserData.s_roleId
					,"tag1", s_tag1
					,"tag2", s_tag2
					,"tag3", s_tag3
					,"tag4", s_tag4
					,"time", String.valueOf(System.currentTimeMillis() / 1000)
					,"user_id", YYUserData.s_curUserId });
		
		return YLSIGN_URL + "?" + sign;
	}
	
	/**
	 * The activity is ignored; the id is whatever init stored.
	 */
	public static String getUniqueId(Activity activity)
	{
		return s_deviceUuid;
	}
	
	/**
	 * Params alternate key and value. An odd length returns "" with no sign, and a repeated key
	 * keeps its last value.
	 */
	public static String getUrlSign(String[] params)
	{
		int paramCount = params.length;
		if(paramCount % 2 != 0) return "";
		
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		for (int i = 0; i < paramCount - 1; i += 2)
		{
			treeMap.put(params[i], params[i + 1]);
		}

		String query = "";
		String sign = "";

		try 
		{
			// TreeMap iterates keys in ascending order. The query gets UTF-8 URL-encoded values,
			// while the sign concatenates the raw values. For {"b","2","a","1"}: query "a=1&b=2",
			// sign input "12" plus the app key.
			Set<String> keySet = treeMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				String value = treeMap.get(key);
	
				if (query.equals("")) {
					query += key + "=" + URLEncoder.encode(value, "UTF-8");
				} else {
					query += "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
				}
			
				sign += value;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// An empty params array still produces "&sign=..." with a leading ampersand.
		query += "&sign=" + YYEncryptDecrypt.MD5(sign + XuanYouManager.getAppKey());	
		return query;
	}
	
	public static String getYsdkLoginUrl(Activity activity, String data)
	{
        String loginUrl = LOGIN_URL;
		if (loginUrl.equals("")) {
			xyUtil.getInstance().logs("登录地址为空，请检查Mainfest配置");
			return "";
		}
		
		String result = "";
		try {
			// data must be JSON with op_userID, op_userName, op_token and op_userSsoid; a missing
			// key throws JSONException and "" is returned.
			JSONObject loginInfo = new JSONObject(data);
			String time = "" + System.currentTimeMillis() / 1000;
			
			String url = getUrlSign(new String[]{
						 "ver", "1"
						,"app_id", XuanYouManager.getAppId()
						,"device", xyUtil.getUniqueId(activity)
						,"op_user_id", loginInfo.getString("op_userID")
						,"op_app_id", XuanYouManager.getChannelID()
						,"op_user_name", loginInfo.getString("op_userName")
						,"token", loginInfo.getString("op_token")
						,"ssoid", loginInfo.getString("op_userSsoid")
						,"tag1", s_tag1
						,"tag2", s_tag2
						,"tag3", s_tag3
						,"tag4", s_tag4
						,"time", time });
			
			result = loginUrl + "?" + url;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Set only when a response carries pay_type_list, so each timer tick re-requests the config
	 * until one does.
	 */
	private boolean m_isGetConfig = false;
	public void onGetInitConfig()
	{		
		try {
			if (!m_isGetConfig)
			{
				String sign = getUrlSign(new String[]{
							 "ver", "1"
							,"app_id", XuanYouManager.getAppId()
							,"device", s_deviceUuid
							,"pkg_name", s_packageName
							,"pkg_ver", s_versionCode
							,"user_id", YYUserData.s_curUserId
							,"os", "Android"
							,"sdk_ver", XuanYouManager.SDK_VERSION
							,"time", String.valueOf(System.currentTimeMillis() / 1000)
							,"tag1", s_tag1
							,"tag2", s_tag2
							,"tag3", s_tag3
							,"tag4", s_tag4 });
				
				// http请求获取初始化配置数据
				xyUtil.httpGet(xyUtil.REQUEST_TYPE_CONF, YLCONF_URL + "?" + sign, new xyUtil.HttpCallback() {
					@Override
					public void httpCallback(int msgID, int msgCode, String content) {
						// Only msgCode 0 is handled. Other codes, or a nonzero "ret", leave
						// m_isGetConfig false so the next tick retries.
						switch (msgCode) {
						case 0: {
							try {								
								JSONObject json = new JSONObject(content);
								if (json.getInt("ret") == 0) {									
									if (json.has("data") && json.getJSONObject("data") != null) {
										JSONObject data = json.getJSONObject("data");

										if (data.has("pay_type_list") && data.getJSONArray("pay_type_list") != null)
										{
											m_isGetConfig = true;
											
											// Each successful response replaces the set rather
											// than merging into it; duplicate pay types collapse.
											m_payTypeSet = new HashSet<Integer>();
											JSONArray jsonPayTypeList = data.getJSONArray("pay_type_list");
											for(int i = 0; i < jsonPayTypeList.length(); i++) {
												int payType = jsonPayTypeList.getInt(i);
												m_payTypeSet.add(payType);
											}
										}
										else
										{
											getInstance().logs("get config callback data arg empty!");
										}
									}
									else
									{
										getInstance().logs("get config callback data empty!");										
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} break;
						}
					}
				});
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The start report is resent on every tick until a callback reports msgCode 0.
	 */
	private boolean m_isStartReportSucc = false;
	public void onReport(boolean force, String type)
	{
		try {
			// 发送应用启动信息
			if (!m_isStartReportSucc) {
				// Tab-separated "start" line with 16 fields; the device id fills both fields 5 and
				// 13, and s_isfirstStart is formatted with %d.
				String reportString = String.format(
						"start\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d"
						, s_tag1	/* 1.tag1 */
						, s_tag2	/* 2.tag2 */
						, s_tag3	/* 3.tag3 */
						, s_tag4	/* 4.tag4 */
						, s_deviceUuid	/* 5.设备号 */
						, "Android"		/* 6.手机操作系统 */
						, android.os.Build.VERSION.RELEASE	/* 7.手机操作系统版本号 */
						, android.os.Build.MODEL	/* 8.手机型号 */
						, s_packageName	/* 9.包名 */
						, s_versionCode	/* 10.版本号 */
						, s_versionName	/* 11.版本名 */
						, XuanYouManager.SDK_VERSION	/* 12.Sdk版本号 */
						, s_deviceUuid	/* 13.设备号 */
						, s_androidId	/* 14.Android设备唯一标识 */
						, s_serialNumber	/* 15.手机硬件序列号 */
						, s_isfirstStart	/* 16.是否首次启动 */
				);
				
				// 数据上报
				xyUtil.httpGet(REQUEST_TYPE_REPORT, EVENT_URL + "?ver=1&data=" + URLEncoder.encode(reportString, "UTF-8"), new xyUtil.HttpCallback() {
					@Override
					public void httpCallback(int msgID, int msgCode, String content) {
						switch (msgCode) {
						case 0: {
							m_isStartReportSucc = true;
						} break;
						}
					}
				});
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		// 事件上报
		if(type != null && !type.equals("")) {
			try {
				String reportString = String.format(
					"%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s"
					, type
					, s_tag1	/* 1.tag1 */
					, s_tag2	/* 2.tag2 */
					, s_tag3	/* 3.tag3 */
					, s_tag4	/* 4.tag4 */
					, s_deviceUuid	/* 5.设备号 */
					, YYUserData.s_curUserId		/* 6.用户ID */
					, YYUserData.s_serverId	/* 7.服务器ID */
					, YYUserData.s_roleId	/* 8.角色ID */
					, YYUserData.s_roleName	/* 9.角色名字 */
					, YYUserData.s_roleLevel	/* 10.角色等级 */
					);
				
				// 数据上报
				xyUtil.httpGet(REQUEST_TYPE_REPORT, EVENT_URL + "?ver=1&data=" + URLEncoder.encode(reportString, "UTF-8"), null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		try {
			// 10分钟保活事件和在线时长记录; 定时上报仅在有玩家在线时进行
			if (force || m_timerTime >= EVENT_INTERVAL && !YYUserData.s_curUserId.equals("")) {
				// Resetting means the next unforced alive report needs another 60 ticks of 10 s.
				m_timerTime = 0;
				
				// 数据上报
				String reportString = String.format(
					"alive\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s"
					, s_tag1	/* 1.tag1 */
					, s_tag2	/* 2.tag2 */
					, s_tag3	/* 3.tag3 */
					, s_tag4	/* 4.tag4 */
					, s_deviceUuid	/* 5.设备号 */
					, YYUserData.s_curUserId		/* 6.用户ID */
					, YYUserData.s_serverId	/* 7.服务器ID */
					, YYUserData.s_roleId	/* 8.角色ID */
					, YYUserData.s_roleName	/* 9.角色名字 */
					, YYUserData.s_roleLevel	/* 10.角色等级 */
					);
				
				// 数据上报
				xyUtil.httpGet(REQUEST_TYPE_REPORT, EVENT_URL + "?ver=1&data=" + URLEncoder.encode(reportString, "UTF-8"), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts one period short of EVENT_INTERVAL, so one tick reaches the threshold.
	 */
	private long m_timerTime = EVENT_INTERVAL - 10 * 1000;
	private long m_timerPeriod = 10 * 1000;
	private Timer m_timer = null;
	private List<YYUserData> m_userDataList = null;
	/**
	 * Stays null until a config response containing pay_type_list arrives.
	 */
	private HashSet<Integer> m_payTypeSet = null;	/**< 可以支付的渠道集合 */
	/**
	 * Runs the config request first, then the reports; both are queued on the same HTTP thread in
	 * that order.
	 */
	public void onTimer()
	{
		// 获取配置请求
		onGetInitConfig();
				
		// 发送事件上报请求
		onReport(false, "");
	}
	
	/**
	 * Both callbacks in this class treat msgCode 0 as success and ignore any other value.
	 */
	public interface HttpCallback {
		/**
		 * HTTP请求回调函数
		 * @param msgID	消息ID
		 * @param msgCode	消息码
		 * @param content HTTP响应内容
		 */
		public void httpCallback(int msgID, int msgCode, String content);
	}
}
