/*
 * Derives a device identifier and a small device-information JSON from telephony, settings, Wi-Fi
 * and build data. Each source is read only when PermissionUtils.isAllowed passes, and platform
 * exceptions are swallowed. getDeviceId prefers the IMEI, then an identifier kept in the
 * UzAppStorage preferences, and otherwise walks a fallback chain whose result it saves there.
 * isValidId decides which candidates are acceptable, and InstanceIdStore supplies the last
 * fallback, a random identifier persisted in a private file.
 */
package com.evdavex.device2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.evdavex.core.permission.PermissionUtils;
import com.evdavex.common.system.DeviceServices;
import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ContextModes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfo {

    private static final String invalidMacAddress = StringUtil.decode("");
    private static final String invalidDeviceId = StringUtil.decode("");

    /**
     * Set only when the IMEI path succeeds. Identifiers taken from preferences or from the
     * fallback chain are not cached here, so later calls read the preferences again.
     */
    private static String cachedId = null;

    static final String legacyIdKey = StringUtil.decode("");
    static final String idKey = StringUtil.decode("");

    public static String getDeviceId(Context context) {
        if (!StringUtil.isEmpty(cachedId)) {
            return cachedId;
        }

        String deviceId = getImei(context);
        if (!StringUtil.isEmpty(deviceId)) {
            cachedId = deviceId;
            return deviceId;
        }

        deviceId = readStoredId(context);
        // A stored id is revalidated on each read. One that fails isValidId is replaced by a fresh
        // resolution, which is then written back to preferences.
        if (!isValidId(deviceId)) {
            deviceId = resolveDeviceId(context);
            saveStoredId(context, deviceId);
        }

        return deviceId;
    }

    /**
     * Candidates are tried in a fixed order (IMEI, Android ID, build serial, MAC address), and the
     * first that passes isValidId wins. The instance identifier at the end is returned without
     * validation and is null if its file could not be written or read.
     */
    private static String resolveDeviceId(Context context) {
        String result = getImei(context);
        if (isValidId(result)) {
            return result;
        }

        result = getAndroidId(context);
        if (isValidId(result)) {
            return result;
        }

        result = getSerialNumber();
        if (isValidId(result)) {
            return result;
        }

        result = getMacAddress(context);
        if (isValidId(result)) {
            return result;
        }

        return getInstanceIdFallback(context);
    }

    private static String getAndroidId(Context context) {
        if (!PermissionUtils.isAllowed(context)) {
            return null;
        }

        String result = null;
        try {
            result = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            //NOP
        }

        return result;
    }

    private static String getImei(Context context) {
        if (!PermissionUtils.isAllowed(context)) {
            return null;
        }

        String result = null;
        // getImei exists only from API 26. On older releases, or when that call returns null or
        // throws, the older getDeviceId call is tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //优先imei
            try {
                result = DeviceServices.getTelephonyManager(context).getImei();
            } catch (Exception exception) {
                //NOP
            }

        }

        if (result == null) {
            try {
                result = DeviceServices.getTelephonyManager(context).getDeviceId();
            } catch (Exception e) {
                //NOP
            }
        }

        return result;
    }

    private static String getMacAddress(Context context) {
        if (!PermissionUtils.isAllowed(context)) {
            return null;
        }

        String result = null;
        // The MAC is read only below API 23; from that level on, this method returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                result = DeviceServices.getWifiManager(context).getConnectionInfo().getMacAddress();
            } catch (Exception exception) {
                //NOP
            }

            if (StringUtil.isEmpty(result) || StringUtil.equals(result,
                    invalidMacAddress)) {
                // next step
                result = getMacFallback(context);
            }
        }

        return result;
    }

    private static String getSerialNumber() {
        String result = null;
        try {
            // Reflection reads the static SERIAL field, so get takes null. Any failure, including
            // a null field value, leaves the result null.
            result = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            //NOP
        }

        return result;
    }

    /**
     * 手机号码
     */
    public static String getPhoneNumber(Context context) {
        String result = null;
        if (!PermissionUtils.isAllowed(context)) {
            return result;
        }

        try {
            result = DeviceServices.getTelephonyManager(context).getLine1Number();
        } catch (Exception exception) {
            //NOP
        }

        return result;
    }

    private static String getInstanceIdFallback(Context context) {
        return InstanceIdStore.getInstanceId(context);
    }

    private static String getMacFallback(Context context) {
        return null;
    }


    private static String getIpAddress(Context context) {
        if (!PermissionUtils.isAllowed(context)) {
            return null;
        }

        return null;
    }

    private static String readStoredId(Context context) {
        // Uses the same preferences file and mode as saveStoredId; the two must stay in step or a
        // saved id would never be found.
        SharedPreferences prefs = context.getSharedPreferences("UzAppStorage", ContextModes.PREFERENCES_MODE);

        String result = prefs.getString(idKey, null);
        if (result == null) { // no id found, try legacy
            result = prefs.getString(legacyIdKey, null);
            if (result != null) { // found legacy id, move to new key
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString(idKey, result);
                editor.remove(legacyIdKey);
                // commit writes synchronously, so the migration is on disk before the id is
                // returned.
                editor.commit();
            }
        }

        return result;
    }

    private static void saveStoredId(Context context, String deviceId) {
        // Empty ids are never written, so a null from the fallback chain leaves preferences
        // untouched and the next call resolves again.
        if (StringUtil.isEmpty(deviceId)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("UzAppStorage", ContextModes.PREFERENCES_MODE);
        prefs.edit()
                .putString(idKey, deviceId)
                .commit();
    }


    private static boolean isValidId(String id) {
        if (StringUtil.isEmpty(id)) {
            return false;
        }

        // invalid 'unknown' pattern
        String buf = id.toLowerCase();
        if (buf.contains("unknown")) {
            return false;
        }

        // invalid mac address
        if (invalidMacAddress.equals(id)) {
            return false;
        }

        if (invalidDeviceId.equals(id)) {
            return false;
        }

        // invalid same letter
        buf = id.replace(":", "");
        int length = buf.length();
        char firstChar = buf.charAt(0);
        boolean sameLetters = true;
        for (int i = 1; i < length; i++) {
            if (buf.charAt(i) != firstChar) {
                sameLetters = false;
                break;
            }
        }

        if (sameLetters) {
            return false;
        }

        return true;
    }

    public static class InstanceIdStore {

        private static String cachedInstanceId = null;

        /**
         * synchronized keeps two threads in this process from both creating the file. The file
         * holds a 32-character hex UUID with the dashes removed. A failure leaves the cache null,
         * so the next call tries again.
         */
        public static synchronized String getInstanceId(Context context) {
            if (cachedInstanceId == null) {
                final File idFile = new File(context.getFilesDir(), "APICLOUD_INSTANCE_ID");
                try {
                    if (!idFile.exists()) {
                        writeIdFile(idFile);
                    }

                    cachedInstanceId = readIdFile(idFile);
                } catch (Exception ex) {
                    //NOP
                }
            }

            return cachedInstanceId;
        }

        private static String readIdFile(File file) throws IOException {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            raf.close();

            // new String uses the platform default charset, which reads back correctly the ASCII
            // hex text that writeIdFile produces.
            return new String(bytes);
        }

        private static void writeIdFile(File file) throws IOException {
            FileOutputStream output = new FileOutputStream(file);
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            output.write(id.getBytes());
            output.close();
        }

    } // class InstanceIdStore

    private static JsonParams cachedInfo = null;

    /**
     * Built once and then cached, so later calls return the first snapshot even if permissions
     * change afterwards. Every absent value is stored as an empty string, and the phone number is
     * passed through StringUtil.encode first.
     */
    public static final JSONObject getDeviceInfo(Context context) {
        if (cachedInfo != null) {
            return cachedInfo.toJson();
        }

        JsonParams result = new JsonParams();

        String imei = getImei(context);
        imei = !StringUtil.isEmpty(imei) ? imei : "";
        result.put("i", imei);

        String mac = getMacAddress(context);
        mac = !StringUtil.isEmpty(mac) ? mac : "";
        result.put("m", mac);

        String androidId = getAndroidId(context);
        androidId = !StringUtil.isEmpty(androidId) ? androidId : "";
        result.put("ai", androidId);

        String phoneNum = getPhoneNumber(context);
        phoneNum = !StringUtil.isEmpty(phoneNum) ? StringUtil.encode(phoneNum) : "";
        result.put("p", phoneNum);

        String ip = getIpAddress(context);
        ip = StringUtil.isEmpty(ip) ? "" : ip;
        result.put("ip", ip);

        cachedInfo = result;
        return cachedInfo.toJson();
    }
}
