/*
 * Supplies device facts to the app: a battery percentage kept current by a broadcast receiver, an
 * inset string, and device identifiers. The static initializer registers the battery receiver when
 * the class first loads, so getBatteryLevel reads 0 until the first battery broadcast arrives. The
 * getUUID methods try identifier sources in a fixed order and return the first non-empty result:
 * the OAID (only in the no-argument version), then the IMEI or device id, then a UUID built from
 * build properties. getUniqueID instead combines the Android ID, device id and SIM serial into a
 * UUID, and falls back to the build-property UUID.
 */
package com.pellalix.nativeaccess;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pellalix.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

public final class DeviceTool {
    /**
     * Empty until set_insetLeft runs; afterwards it holds "insetTop_" followed by the number, e.g.
     * 32 gives "insetTop_32".
     */
    private static String _insetLeft = "";
    /**
     * Percentage written by the battery receiver. It is 0 both before the first broadcast and for
     * an empty battery.
     */
    private static int batteryLevel = 0;


    public static int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Initialize checks this for null, so repeated calls do not register a second receiver.
     */
    private static BroadcastReceiver batteryReceiver;
    //初始化
    public static void Initialize(Activity activity) {
        try {
            if (batteryReceiver == null) {
                batteryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int level = intent.getIntExtra("level", -1);
                        int scale = intent.getIntExtra("scale", -1);
                        // Missing extras read as -1, so this check skips those broadcasts and also
                        // a zero scale, which would divide by zero. Example: level 45 and scale 50
                        // give 45*100/50 = 90. Multiplying before dividing keeps integer division
                        // from truncating to 0.
                        if (level >= 0 && scale > 0) {
                            batteryLevel = level * 100 / scale; // 计算电量百分比
                        }
                    }
                };
                // 注册广播接收器，监听电池变化事件
                // The application holds it, so it outlives the activity that first loads this class.
                activity.getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
            // Failures are only printed, so class loading continues and the battery level keeps
            // its last value, 0 if no broadcast has arrived.
            e.printStackTrace();
        }
    }

    static {
        // Runs once when the class is first used, so any static call on DeviceTool also registers
        // the battery receiver through whatever MainActivity.Get returns at that moment.
        Initialize(MainActivity.Get());
    }

    /**
     * 获取设备的mac地址
     *
     * @return：mac地址，失败时为空串
     */
    private static String getOldMac(Context ctx) {
        String macAddress = "";
        try {
            WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }
        return macAddress;
    }

    public static String get_insetLeft() {
        return _insetLeft;
    }

    public static void set_insetLeft(int inset) {
        DeviceTool._insetLeft = "insetTop_" + inset;
    }

    /**
     * A non-empty OAID wins and gets the prefix "OAID_". Otherwise the IMEI is tried: through
     * getImei() on Android 8.0 and later, or through getImei(int) for slot 0 plus getDeviceId() as
     * a backup below that. Any exception, for example a SecurityException without phone-state
     * permission, falls through to getUUIDNoPer.
     */
    public static String getUUID() {
        if (!MainActivity.mOAID.equals("")) {
            return "OAID_" + MainActivity.mOAID;            
        }    
        String uuid = "";
        try {
            Context context = MainActivity.Get().getBaseContext();
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                uuid = tm.getImei();
                if (uuid != null && !uuid.equals("")) {
                    Log.e("DeviceTool 26获取IMEI", uuid);
                    return uuid;
                }
            } else {
                //获取IMEI号，IMEI是唯一的
                Class<?>[] parameter = new Class[1];
                parameter[0] = Integer.TYPE;
                // getImei(int) is public API only from Android 8.0, so below it the call goes
                // through reflection. Where no such method exists, getMethod throws and the catch
                // returns getUUIDNoPer().
                uuid = (String) tm.getClass().getMethod("getImei", parameter).invoke(tm, 0);
                //部分设备Android6.0获取的imei为"000000000000000", 继续通过别的api获取
                if (uuid == null || uuid.equals("000000000000000") || uuid.equals("")) {
                    uuid = tm.getDeviceId();
                }
                if (uuid != null && !uuid.equals("")) {
                    Log.e("DeviceTool 小于26获取IMEI", uuid);
                    return uuid;
                }
            }
            // Falls back to an identifier derived from build properties, which needs no
            // permission.
            uuid = getUUIDNoPer();
            if (!uuid.equals("")) {
                return uuid;
            }
            uuid = getOldMac(context);
            Log.e("DeviceTool 获取Mac", uuid);
            if (!uuid.equals("")) {
                return uuid;
            }            
        } catch (Exception e) {
            Log.e("DeviceTool 获取失败", "");
            return DeviceTool.getUUIDNoPer();
        }
        return "";
    }
    /**
     * Follows the same order as getUUID() but skips the OAID step and reads from a caller-chosen
     * activity; null means UnityPlayer.currentActivity.
     */
    public static String getUUID(Activity activity) {
        if (activity == null) {
            activity = UnityPlayer.currentActivity;
        }
        String uuid = "";
        try {
            Context context = activity.getBaseContext();
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                uuid = tm.getImei();
                if (uuid != null && !uuid.equals("")) {
                    Log.e("DeviceTool 26获取IMEI", uuid);
                    return uuid;
                }
            } else {
                //获取IMEI号，IMEI是唯一的
                Class<?>[] parameter = new Class[1];
                parameter[0] = Integer.TYPE;
                uuid = (String) tm.getClass().getMethod("getImei", parameter).invoke(tm, 0);
                //部分设备Android6.0获取的imei为"000000000000000", 继续通过别的api获取
                if (uuid == null || uuid.equals("000000000000000") || uuid.equals("")) {
                    uuid = tm.getDeviceId();
                }
                if (uuid != null && !uuid.equals("")) {
                    Log.e("DeviceTool 小于26获取IMEI", uuid);
                    return uuid;
                }
            }
            Log.e("DeviceTool 26获取IMEI", "3");
            uuid = getUUIDNoPer();
            if (!uuid.equals("")) {
                return uuid;
            }
            uuid = getOldMac(context);
            Log.e("DeviceTool getOldMac", uuid);
            if (!uuid.equals("")) {
                return uuid;
            }
        } catch (Exception e) {
            Log.e("DeviceTool getUUID", "");
            return DeviceTool.getUUIDNoPer();
        }
        return "";
    }
    /**
     * Builds "35" followed by 13 digits, each the length of one Build string modulo 10: a 7-letter
     * BRAND adds "7", a 12-letter MODEL adds "2". That string's hashCode fills the UUID's high 64
     * bits and the serial's hashCode fills the low 64 bits, so the same device and build give the
     * same result on every call.
     */
    private static String getUUIDNoPer() {
        String id = "35"
                + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
        try {
            // SERIAL is read by reflection, so a missing field or failed read lands in the catch.
            // The catch uses a fixed constant for the low half, so there the result depends only
            // on the 15-digit string.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(id.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // 无法读取序列号时使用固定值
            String ret = new UUID(id.hashCode(), -905839116).toString();
            Log.e("DeviceTool 获取无权限UUID", ret);
            return ret;
        }
    }
    // 获取IMEI码：IMEI是International Mobile Equipment Identity （国际移动设备身份码）的缩写，
    // 国际移动装备辨识码，是由15位数字组成的”電子串號”，它與每台手机一一对应，而且该码是全世界唯一的。
    public static String getUniqueID() {
        // Needs both a device id and a SIM serial. If either is null or empty, or if any call
        // throws (for example without phone-state permission), it returns getUUIDNoPer() instead.
        try {
            Activity activity = UnityPlayer.currentActivity;

            final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            tmDevice = tm.getDeviceId();
            tmSerial = tm.getSimSerialNumber();
            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null == tmDevice || tmDevice.equals("") || null == tmSerial || tmSerial.equals("")) {
                return getUUIDNoPer();
            }
            // The Android ID's hash fills the high half. The device id's hash is shifted into the
            // upper 32 bits of the low half, and the SIM serial's hash is ORed in. For example,
            // hashes 1 and 2 give a low half of 0x0000000100000002.
            long part1 = androidId.hashCode();
            long part2 = tmDevice.hashCode();
            part2 = part2 << 32;
            part2 |= tmSerial.hashCode();
            UUID deviceUuid = new UUID(part1, part2);
            Log.e("DeviceTool UUID", deviceUuid.toString());
            return deviceUuid.toString();
        } catch (Exception exception) {
            return getUUIDNoPer();
        }
    }
}
