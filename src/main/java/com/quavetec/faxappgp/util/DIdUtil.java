/*
 * Supplies one device identifier string per process, held in a lazily created singleton. getDId
 * fills the in-memory value from a fallback chain: shared preferences, then a file in the package
 * folder on external storage, then an MD5 of the IMEI and Android ID, then an MD5 of build field
 * lengths with a random UUID. Whenever it resolves an identifier, getDId writes it back to both
 * preferences and the file, so later calls and later runs find the same value. The MD5 helpers
 * turn any string into lowercase hex.
 */
package com.quavetec.faxappgp.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DIdUtil {
    private static final String TAG = "DeviceIdUtil";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile DIdUtil instance = null;

    /**
     * Cached identifier; once non-empty, getDId returns it without touching storage again.
     */
    private String mDid;

    private static final String SP_DID_NAME = "ule_deviceid_name";
    private static final String DID_KEY = "ule_deviceid_key";
    private static final String DEVICES_FILE_NAME = ".DEVICEID";

    private DIdUtil() {
    }

    public static DIdUtil getInstance() {
        if (instance == null) {
            synchronized (DIdUtil.class) {
                if (instance == null) {
                    instance = new DIdUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only an empty cached value triggers the lookup and the two write-backs; any exception along
     * the way returns an empty string without caching.
     */
    public String getDId(Context context) {
        try {
            if (TextUtils.isEmpty(mDid)) {
                mDid = getCacheOrCreateDeviceId(context);
                saveDeviceIdInSp(context, mDid);
                saveDeviceIDInSdCard(context, mDid);
            }

            LogUtil.e("------deviceId--------", mDid);
            return mDid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取缓存或生成新的deviceId
     *
     * @param context
     * @return
     */
    private String getCacheOrCreateDeviceId(Context context) {
        // Sources are tried in order and the first non-empty one wins; a null from the file reader
        // counts as empty here.
        String id = getDeviceIdFromSp(context);
        if (TextUtils.isEmpty(id)) {
            id = getDeviceIDFromSDCard(context);
            if (TextUtils.isEmpty(id)) {
                id = getDeviceIdFromIMEIAndAndroidId(context);
                if (TextUtils.isEmpty(id)) {
                    // Used when mDid already holds a value; otherwise a new random-based
                    // identifier is built.
                    if (!TextUtils.isEmpty(mDid)) {
                        id = mDid;
                    } else {
                        id = getDeviceIdFromDeviceInfo();
                    }
                }
            }
        }
        return id;
    }


    /**
     * 从SP中取设备号
     *
     * @param context
     * @return
     */
    private String getDeviceIdFromSp(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_DID_NAME, Context.MODE_PRIVATE);
        return sp.getString(DID_KEY, "");
    }

    /**
     * 保存设备号到SP
     */
    private void saveDeviceIdInSp(Context context, String deviceID) {
        // Nothing is stored for a null context or an empty identifier.
        if (context == null || TextUtils.isEmpty(deviceID)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_DID_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(DID_KEY, deviceID).apply();
    }

    /**
     * 从文件中获取设备号
     *
     * @param context
     * @return
     */
    private String getDeviceIDFromSDCard(Context context) {
        // Without read permission the file source is skipped and the chain moves on.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            File file = getDeviceStoreDir(context);
            if (file == null || !file.exists())
                return "";
            StringBuffer sb = new StringBuffer();
            FileInputStream is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            int c = 0;
            // Reads the whole file character by character, so the identifier is returned exactly
            // as written, with no trimming.
            while ((c = br.read()) != -1) {
                sb.append((char) c);
            }
            br.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null rather than an empty string on a read error; TextUtils.isEmpty treats
            // both the same for the caller.
            return null;
        }

    }

    private void saveDeviceIDInSdCard(Context context, String deviceID) {
        if (context == null || TextUtils.isEmpty(deviceID))
            return;

        // Without write permission the identifier is kept only in preferences.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            // Writing replaces any existing file content with the new identifier.
            File file = getDeviceStoreDir(context);
            FileOutputStream os = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            osw.write(deviceID);
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private File getDeviceStoreDir(Context context) {
        File file;
        String packageName = context.getPackageName();
        // With external storage mounted the file is <external root>/<package>/.DEVICEID; otherwise
        // the same relative path under the app's private files directory.
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(Environment.getExternalStorageDirectory(), packageName);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            file = new File(dirFile, DEVICES_FILE_NAME);
        } else {
            File dirFile = new File(context.getFilesDir(), packageName);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            file = new File(dirFile, DEVICES_FILE_NAME);
        }
        return file;
    }


    /**
     * 取设备号
     *
     * @param context
     * @return
     */
    private String getDeviceIdFromIMEIAndAndroidId(Context context) {
        String imei = getImei(context);
        Log.i(TAG, "iemi:" + imei);
        String android_id = getAndroid_Id(context);
        Log.i(TAG, "android_id:" + android_id);
        String tempDeviceId = "";
        // With both values missing an empty string is returned, so the chain falls through to the
        // next source.
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(android_id)) {
            return tempDeviceId;
        }
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // 末尾两位标记 IMEI 与 android_id 是否存在
            String flag;
            // A missing value is written as "-1", and one flag digit records each value's
            // presence, IMEI first.
            if (!TextUtils.isEmpty(imei)) {
                stringBuilder.append(imei);
                flag = "1";
            } else {
                stringBuilder.append("-1");
                flag = "0";
            }
            stringBuilder.append(",");
            if (!TextUtils.isEmpty(android_id)) {
                stringBuilder.append(android_id);
                flag = flag + "1";
            } else {
                stringBuilder.append("-1");
                flag = flag + "0";
            }
            // Result is 16 hex characters plus the two flag digits, for example "-1,<android id>"
            // hashes to 16 characters followed by "01", 18 in all.
            StringBuilder builder1 = new StringBuilder(md5Decode16(stringBuilder.toString()));
            builder1.append(flag);
            tempDeviceId = builder1.toString();
            return tempDeviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempDeviceId;
    }

    private String getDeviceIdFromDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        // Each build field contributes its length in decimal with no separator, so a 3-character
        // board and a 5-character brand add "35" after the fixed prefix.
        builder.append("35");
        builder.append(Build.BOARD.length());
        builder.append(Build.BRAND.length());
        builder.append(Build.CPU_ABI.length());
        builder.append(Build.DEVICE.length());
        builder.append(Build.MANUFACTURER.length());
        builder.append(Build.MODEL.length());
        builder.append(Build.PRODUCT.length());
        // The random UUID makes every call produce a different value, so stability across runs
        // depends on the write-backs in getDId.
        String uuId = UUID.randomUUID().toString();
        StringBuilder builder5 = new StringBuilder();
        builder5.append(builder.toString());
        builder5.append(uuId);

        String uuidKey = md5Decode32(builder5.toString());
        // Characters 8 to 25 of the 32-character hash give an 18-character identifier, the same
        // length as the IMEI/Android ID form.
        return uuidKey.substring(8, 26);
    }

    /**
     * 取手机的IMEI
     *
     * @param context
     * @return
     */
    public String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null without phone-state permission; a null manager or any exception also
            // ends in null.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            if (manager != null) {
                return manager.getDeviceId();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 取手机的android_id
     *
     * @param context
     * @return
     */
    private String getAndroid_Id(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    /**
     * MD5 32位加密
     *
     * @param str
     * @return
     */
    public String md5Decode32(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        try {
            byte[] digest = messageDigest.digest(str.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255; values below 16 get a leading zero,
                // so each byte adds exactly two characters and the result is always 32 long.
                int i = (b & 0xFF);
                if (i < 0x10) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(i));
            }
            return hexString.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
    }

    public String md5Decode16(String str) {
        String md5 = md5Decode32(str);
        // Keeps the middle 16 hex characters, indices 8 through 23 of the 32-character digest.
        return md5.substring(8, 24);
    }


}
