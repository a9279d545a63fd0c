/*
 * Collects device identifiers and hardware, OS and network facts, and hands one chosen identifier
 * to native code that derives a device sign or a versioned device ID. A lazily created shared
 * instance holds the advertising-ID state: initDeviceInfo fills strGAID on a background thread,
 * and getDeviceSign, getDeviceIDv2, getDeviceIDv3 and getGAID read it later, so they see no GAID
 * until that lookup finishes. Each ID builder checks sources in a fixed priority order and uses
 * the first non-empty one. getDeviceInfo gathers every fact into a string map under fixed keys.
 */
package com.belsalix.module.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ta.utdid2.device.UTDevice;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class deviceinfo {
    /**
     * Created by the first getInstance call; each static helper that needs instance state goes
     * through it.
     */
    private static deviceinfo mInstance = null;
    private String strOAID;
    /**
     * Written by the executor thread in initDeviceInfo and read on caller threads, so volatile
     * makes the finished write visible to those readers.
     */
    private volatile String strGAID;
    /**
     * Overwritten on every getUtdid call, so it holds the most recent UTDID fetched rather than a
     * cache that skips the fetch.
     */
    private String strUtdid;
    /**
     * Passed as the debug argument to every native call.
     */
    private boolean mDebug = false;

    static {
        // This must run before any of the three *FromJNI methods is called. A failure here, a
        // missing library among them, is only logged.
        try {
            System.loadLibrary("native-lib");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }



    /**
     * Creates the shared instance if needed; the flag only affects native calls made afterwards.
     */
    public static void setDebugModel(boolean debug) {
        getInstance().mDebug = debug;
    }

    /**
     * Uses no locking; the first caller creates the instance and later callers get the same
     * object.
     */
    public static deviceinfo getInstance() {

        if (mInstance == null) {
            mInstance = new deviceinfo();
        }
        return mInstance;
    }

    /**
     * Returns at once; the GAID arrives later on a single-thread executor, and calling this again
     * starts another lookup that overwrites strGAID.
     */
    public void initDeviceInfo(final Context context) {

        try {


            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        strGAID = AdvertisingIdClient.getGoogleAdId(context);
                        // Normalizing null and the all-zeros ID to "" lets readers test only for
                        // emptiness; if the lookup throws, strGAID keeps its previous value, which
                        // is null before any success.
                        if (strGAID == null || strGAID.equals("00000000-0000-0000-0000-000000000000")) {
                            strGAID = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            // Its thread ends once the lookup is done.
            executor.shutdown();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a raw identifier without native processing: UTDID first, then the telephony device
     * ID, and null when both are empty.
     */
    public String getOriginalDeviceID(Context context) {
        String utdid = getUtdid(context);
        if (!utdid.isEmpty()){
            return utdid;
        }

        String uuid = getUUId(context);
        if (!uuid.isEmpty()){
            return uuid;
        }

        return null;
    }

    /**
     * Type codes that tell the native methods which kind of identifier they receive.
     */
    public static int type_utdid = 0;
    public static int type_uuid = 1;
    public static int type_oaid = 2;
    public static int type_gaid = 3;

    /**
     * Priority is OAID, then GAID, then UTDID, then telephony ID. Example: OAID "" and GAID "abc"
     * give getV3DeviceIDFromJNI(3, "abc", mDebug); the UTDID is fetched up front even when an
     * advertising ID wins.
     */
    public String getDeviceIDv3(Context context) {
        String utdid = getUtdid(context);

        String oaid = getOAID(context);
        String gaid = getGAID(context);

        if (oaid != null && !oaid.isEmpty()) {
            return getV3DeviceIDFromJNI(type_oaid, oaid, mDebug);
        }

        if (gaid != null && !gaid.isEmpty()) {
            return getV3DeviceIDFromJNI(type_gaid, gaid, mDebug);
        }

        if (!utdid.isEmpty()) {
            return getV3DeviceIDFromJNI(type_utdid, utdid, mDebug);
        }

        String uuid = getUUId(context);
        if (!uuid.isEmpty()) {
            return getV3DeviceIDFromJNI(type_uuid, uuid, mDebug);
        }

        return null;
    }


    /**
     * Same priority as getDeviceIDv3, but it reads the fields directly instead of through
     * getOAID/getGAID, so UTDID is fetched only when both advertising IDs are null or empty.
     */
    public String getDeviceSign(Context context) {

        if (strOAID != null && !strOAID.isEmpty()) {
            return getDeviceSignFromJNI(type_oaid, strOAID, mDebug);
        }

        if (strGAID != null && !strGAID.isEmpty()) {
            return getDeviceSignFromJNI(type_gaid, strGAID, mDebug);
        }

        String utdid = getUtdid(context);
        if (!utdid.isEmpty()) {
            return getDeviceSignFromJNI(type_utdid, utdid, mDebug);
        }

        String uuid = getUUId(context);
        if (!uuid.isEmpty()) {
            return getDeviceSignFromJNI(type_uuid, uuid, mDebug);
        }

        return null;
    }

    /**
     * An advertising ID replaces the telephony ID only when that ID is empty, OAID before GAID.
     * Example: device ID "" and strGAID "abc" give getV2DeviceIDFromJNI("abc", utdid, debug);
     * otherwise the telephony ID, possibly "", goes with the UTDID.
     */
    public String getDeviceIDv2(Context context) {

        String uuid = getUUId(context);
        if (uuid.isEmpty()) {
            if (strOAID != null && !strOAID.isEmpty()) {
                return getV2DeviceIDFromJNI(strOAID, getUtdid(context), mDebug);
            }

            if (strGAID != null && !strGAID.isEmpty()) {
                return getV2DeviceIDFromJNI(strGAID, getUtdid(context), mDebug);
            }
        }

        return getV2DeviceIDFromJNI(getUUId(context), getUtdid(context), mDebug);
    }

    /**
     * Any exception from UTDevice yields "", leaving strUtdid unchanged.
     */
    public String getUtdid(Context context) {
        try {
            strUtdid = UTDevice.getUtdid(context);
            return strUtdid;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Any exception while reading the telephony device ID, such as a SecurityException without the
     * phone-state permission, yields "".
     */
    public String getUUId(Context context) {
        String deviceUUID = "";

        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                }

                deviceUUID = tm.getDeviceId();
            } catch (Exception e) {
                deviceUUID = "";
            }
        }


        // The strings "null" and "0" are treated as no ID, the same as a null value.
        if (deviceUUID != null && !deviceUUID.equals("null") && !deviceUUID.equals("0")) {
            return deviceUUID;
        }

        return "";

    }

    /**
     * Stores "" in place of null so later direct reads of strOAID in getDeviceSign see an empty
     * string.
     */
    public String getOAID(Context context) {
        if (strOAID == null) {
            strOAID = "";
        }
        return strOAID;
    }

    public String getGAID(Context context) {
        // Read once and never written here, so the lookup's result is not overwritten.
        String gaid = strGAID;
        if (gaid == null || gaid.equals("00000000-0000-0000-0000-000000000000")) {
            gaid = "";
        }
        return gaid;
    }

    /**
     * An exception stops filling partway; keys put before it stay, so callers may get a partial
     * map. Numbers and booleans are stored as strings.
     */
    public static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("utdid", deviceinfo.getInstance().getUtdid(context));
            map.put("uuid", deviceinfo.getInstance().getUUId(context));
            map.put("oaid", deviceinfo.getInstance().getOAID(context));
            map.put("gaid", deviceinfo.getInstance().getGAID(context));
            map.put("device_sign", deviceinfo.getInstance().getDeviceSign(context));
            map.put("device_name", deviceinfo.getDeviceName());
            map.put("device_brand", deviceinfo.getDeviceBrand());
            map.put("device_model", deviceinfo.getDeviceModel());
            map.put("device_display_model", deviceinfo.getDeviceDisplayModel());
            map.put("cpu_abi", deviceinfo.getCPUAbi());
            map.put("display_info", deviceinfo.getDisplayInfo(context));
            map.put("os_name", deviceinfo.getOSName());
            map.put("os_version", deviceinfo.getOSVersion());
            map.put("os_api", deviceinfo.getOSAPIVersion());
            map.put("mac_address", deviceinfo.getMacAddress());
            // Stored as the integer code from getNetworkType, e.g. "17" for LTE.
            map.put("telephony_network", String.valueOf(deviceinfo.getNetworkType(context)));
            map.put("telephony_operator", deviceinfo.getSimOperator(context));
            map.put("connectivity_wifi", String.valueOf(deviceinfo.getWifiConnectivity()));
            map.put("os_type", String.valueOf(deviceinfo.getOSType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceDisplayModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Reports Build.BOARD under the device_model key, while the display model comes from
     * Build.MODEL.
     */
    public static String getDeviceModel() {
        return Build.BOARD;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * These three native methods require native-lib to have loaded; if it did not, calls throw
     * UnsatisfiedLinkError.
     */
    public native String getV3DeviceIDFromJNI(int type, String id, boolean debug);

    public native String getDeviceSignFromJNI(int type, String id, boolean debug);

    public native String getV2DeviceIDFromJNI(
            String appID, String utdid, boolean debug);

    /**
     * Joins the supported ABIs with a trailing comma, e.g. {"arm64-v8a","armeabi-v7a"} gives
     * "arm64-v8a,armeabi-v7a,"; an empty array gives "".
     */
    public static String getCPUAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder sb = new StringBuilder();
        for (String abi : abis) {
            sb.append(abi);
            sb.append(',');
        }
        return sb.toString();
    }

    /**
     * Gives pixel width x height, e.g. "1080x2340"; a null context gives null.
     */
    public static String getDisplayInfo(Context context) {
        if (context != null) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            return String.valueOf(width) + "x" + String.valueOf(height);
        }
        return null;
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getOSVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getOSAPIVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Looks only at the interface named wlan0, matched case-insensitively, and formats its bytes
     * as uppercase hex pairs, e.g. bytes 0x0A,0x1B give "0A:1B". It returns null when wlan0 has no
     * hardware address and the fixed placeholder when wlan0 is absent or enumeration throws.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }

                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    res.append(String.format("%02X:",b));
                }

                // Drops the trailing colon; the length check keeps an empty address as "".
                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Maps TelephonyManager network types to codes 1 to 17, e.g. NETWORK_TYPE_LTE gives 17.
     * Unlisted types and SecurityException give 0; other exceptions propagate.
     */
    public static int getNetworkType(Context context) {
        int state = 0;
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyService.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    state = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    state = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    state = 8;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    state = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    state = 6;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    state = 7;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    state = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    state = 10;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    state = 11;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    state = 13;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    state = 14;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    state = 15;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    state = 17;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    state = 16;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    state = 12;
                    break;
                case TelephonyManager.NETWORK_TYPE_GSM:
                    state = 1;
                    break;
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    state = 9;
                    break;
                default:
                    break;
            }
        } catch (SecurityException se) {

        }
        return state;
    }

    /**
     * Has no exception handling, so inside getDeviceInfo a failure here ends the map there.
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    /**
     * Always reports 3, whatever the device.
     */
    public static int getOSType() {
        return 3;
    }

    /**
     * Always true; the connection is never checked.
     */
    public static boolean getWifiConnectivity() {
        return true;
    }
}
