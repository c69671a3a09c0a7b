/*
 * Holds SDK-wide static state and sets it up in init. init checks age and sex into the UserInfo
 * singleton, records the app's identity, and creates the ARO, snapshot and video folders. It then
 * restores the device id and app credentials from preferences named after this class. If a device
 * id, a readable non-empty .lk file and matching stored credentials all exist, init reports
 * success at once. Otherwise it may write the .lk file, then runs InitTask, whose success sets
 * isInitialized and reloads the device id. The folder-name setters only matter before init, and
 * setEnvironment switches every environment-dependent string.
 */
package com.dalvivo.cocoarsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.task.InitTask;
import com.dalvivo.cocoarsdk.util.AppUtil;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.LogUtil;
import com.dalvivo.cocoarsdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ApplySharedPref")
public class COCOARSDK {

    /**
     * Set by init and read by getString to open the asset; until init runs, getString returns an
     * empty string.
     */
    private static Context m_context;

    /**
     * The ".lk" file in the app's files dir, assigned in init and handed to InitTask; it must
     * exist, be readable and be non-empty for init's shortcut.
     */
    public static File KEY_FILE;

    private static String COCOARSDKDeviceId;
    private static String AppId;
    private static String AppSecretKey;
    /**
     * Set true by init's shortcut, by a successful writeFile when no device id is stored, or by
     * InitTask success; nothing in this class sets it back to false.
     */
    private static boolean isInitialized;
    public static String applicationName;
    public static String applicationId;
    public static String applicationVersion;
    public static String end_user_uuid;
    /**
     * setAppNameForLog replaces this in memory and in preferences, but this class never reads the
     * stored value back.
     */
    private static String appNameForLog = "arsdksample";

    private static Location location;
    private static Geocoder geocoder;
    private static boolean mobileGpsOn = true;

    private static boolean isDev = false; // true Dev,  false Production

    /**
     * Reads the same preferences file that init uses and returns "" if nothing was stored; it does
     * not consult the static field.
     */
    public static String getEnd_user_uuid(Context context) {
        return context.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE).getString("end_user_uuid","");
    }

    public static void setEnd_user_uuid(Context context, String end_user_uuid) {
        // commit writes synchronously, so the value is on disk before the static field is updated.
        context.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE).edit().putString("end_user_uuid", end_user_uuid).commit();
        COCOARSDK.end_user_uuid = end_user_uuid;
    }

    private static String ARO_DIR;
    private static String SNAPSHOT_DIR;
    private static String SNAPSHOT_FOLD_NAME = "SNAPSHOT";
    private static String RECORD_VIDEO_DIR;
    private static String RECORD_VIDEO_FOLD_NAME = "VIDEO";

    /**
     * A null or empty rootPath falls back to the internal files dir. For example, root "/sdcard/x"
     * with default names gives "/sdcard/x/ARO", "/sdcard/x/SNAPSHOT" and "/sdcard/x/VIDEO";
     * folders that already exist are left alone.
     */
    private static void createFold(Context context, String rootPath) {
        String targetPath = null;
        if(TextUtils.isEmpty(rootPath)) {
            targetPath = context.getFilesDir().getAbsolutePath();
        }
        else {
            if(!FileUtil.isExists(rootPath)) {
                FileUtil.createFold(rootPath);
            }
            targetPath = rootPath;
        }

        ARO_DIR = targetPath + File.separator + "ARO";
        if(!FileUtil.isExists(ARO_DIR)) {
            FileUtil.createFold(ARO_DIR);
        }

        SNAPSHOT_DIR = targetPath + File.separator + SNAPSHOT_FOLD_NAME;
        if(!FileUtil.isExists(SNAPSHOT_DIR)) {
            FileUtil.createFold(SNAPSHOT_DIR);
        }
        RECORD_VIDEO_DIR = targetPath + File.separator + RECORD_VIDEO_FOLD_NAME;
        if(!FileUtil.isExists(RECORD_VIDEO_DIR)) {
            FileUtil.createFold(RECORD_VIDEO_DIR);
        }
    }

    /**
     * Ignores empty names and names equal to the current one ignoring case; the new name only
     * reaches SNAPSHOT_DIR when createFold next runs inside init.
     */
    public static void setSnapshotFoldName(String foldName) {
        if(!TextUtils.isEmpty(foldName) && !SNAPSHOT_FOLD_NAME.equalsIgnoreCase(foldName)) {
            SNAPSHOT_FOLD_NAME = foldName;
        }
    }

    public static void setRecordVideoFoldName(String foldName) {
        if(!TextUtils.isEmpty(foldName) && !RECORD_VIDEO_FOLD_NAME.equalsIgnoreCase(foldName)) {
            RECORD_VIDEO_FOLD_NAME = foldName;
        }
    }

    /**
     * These path getters return null until init has run createFold.
     */
    public static String getAroPath() {
        return ARO_DIR;
    }

    public static String getSnapshotPath() {
        return SNAPSHOT_DIR;
    }

    public static String getRecordVideoPath() {
        return RECORD_VIDEO_DIR;
    }

    public static void init(Context context, final String appId, final String appSecretKey, int age, int sex, String path, final COCOARSDKInitCallback callback) {
        Log.i("COCOARSDK_CORE ", "version " + getVersion() + " Environment " + getEnvironment());
        m_context = context;

        // Birth year is the current year minus age, so age 30 gives the current year minus 30. It
        // is computed before the range check but stored only for 0..150; otherwise init fails with
        // 1001 before touching anything but m_context.
        String birthYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - age);
        if (age >= 0 && age <= 150) {
            UserInfo.getInstance().setBirth(birthYear);
        } else {
            if (callback != null) callback.onFailure(1001);
            return;
        }

        // init accepts 0, 1 or 9 and fails with 1002 otherwise, while setUserInfo accepts only 0
        // or 1.
        if (sex == 0 || sex == 1 || sex == 9) {
            UserInfo.getInstance().setSex(sex);
        } else {
            if (callback != null) callback.onFailure(1002);
            return;
        }

        UserInfo.getInstance().setAllowUserInfo(true);

        AppId = appId;
        AppSecretKey = appSecretKey;
        applicationName = AppUtil.getApplicationName(context);
        applicationId = AppUtil.getApplicationId(context);
        applicationVersion = AppUtil.getApplicationVersion(context);

        // The geocoder exists only after init, so setLocation called earlier stores the location
        // but skips address lookup.
        geocoder = new Geocoder(context);

        createFold(context, path);

        final SharedPreferences sp = context.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE);

        final SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
        // The device id comes from this class's preferences first. The default preferences'
        // "DEVICE_ID" is copied in as a fallback, so later inits find it directly.
        COCOARSDKDeviceId = sp.getString("KEY_DEVICE_ID", null);
        if (TextUtils.isEmpty(COCOARSDKDeviceId)) {
            String deviceId = defaultSP.getString("DEVICE_ID", null);
            if (!TextUtils.isEmpty(deviceId)) {
                COCOARSDKDeviceId = deviceId;
                sp.edit().putString("KEY_DEVICE_ID", COCOARSDKDeviceId).commit();
            }
        }
        // The first stored app id and secret are kept. If "A" is stored and init passes "B",
        // strAppId stays "A", the comparison below fails and InitTask runs instead of the
        // shortcut.
        String strAppId = sp.getString("APP_ID", "");
        if (TextUtils.isEmpty(strAppId)) {
            sp.edit().putString("APP_ID", appId).commit();
            strAppId = appId;
        }
        String strAppKey = sp.getString("APP_SECRETKEY", "");
        if (TextUtils.isEmpty(strAppKey)) {
            sp.edit().putString("APP_SECRETKEY", appSecretKey).commit();
            strAppKey = appSecretKey;
        }

        String files_dir = context.getFilesDir().getAbsoluteFile() + File.separator;
        KEY_FILE = new File(files_dir + ".lk");
        if (!TextUtils.isEmpty(COCOARSDKDeviceId) && KEY_FILE.exists() && KEY_FILE.canRead() && KEY_FILE.length() > 0
                && appId.equals(strAppId) && appSecretKey.equals(strAppKey)) {
            isInitialized = true;
            if (callback != null) callback.onSuccess();
            return;
        }

        // Only when no device id is known does writeFile run; if it succeeds the caller hears
        // onSuccess now. When a device id exists but the shortcut failed, success waits for
        // InitTask.
        final boolean reported = TextUtils.isEmpty(COCOARSDKDeviceId) && writeFile(KEY_FILE);
        if (reported) {
            isInitialized = true;
            if (callback != null) callback.onSuccess();
        }

        // InitTask's success sets the flag, reloads the device id that InitTask stored and tells
        // the caller, unless success was already reported above.
        new InitTask(KEY_FILE, new COCOARSDKInitCallback() {
            @Override
            public void onSuccess() {
                isInitialized = true;
                COCOARSDKDeviceId = sp.getString("KEY_DEVICE_ID", null);
                if (callback != null && !reported) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code) {
                if (callback != null) {
                    callback.onFailure(code);
                }
            }
        }, sp).execute(appId, appSecretKey);
    }

    /**
     * @param context 上下文对象
     * @param appName app名
     *                用于增加log辨识度
     */
    public static void setAppNameForLog(Context context, String appName) {
        SharedPreferences sp = context.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE);
        // Names longer than 50 characters are cut to their first 50, and null or empty names are
        // stored unchanged. apply writes asynchronously.
        if (!StringUtil.isEmpty(appName) && appName.length() > 50) {
            appName = appName.substring(0, 50);
        }
        sp.edit().putString("appNameForLog", appName).apply();

        COCOARSDK.appNameForLog = appName;
    }

    /**
     * 使用者的用户描述
     *
     * @param age    用户的年龄，范围必须在0~150岁之间
     * @param gender 性别，范围必须在0或1之间
     */
    public static void setUserInfo(int age, int gender) {
        // Unlike init, an invalid age or gender is only logged and skipped on its own; the other
        // value is still stored, and allowUserInfo is set true either way.
        String birthYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - age);
        if (age >= 0 && age <= 150) {
            UserInfo.getInstance().setBirth(birthYear);
        } else {
            LogUtil.e("Age must be between 0~150!");
        }

        if (gender == 0 || gender == 1) {
            UserInfo.getInstance().setSex(gender);
        } else {
            LogUtil.e("Gender must be 0 or 1!");
        }

        UserInfo.getInstance().setAllowUserInfo(true);
    }

    /**
     * Replaces the file with the environment label followed by getString's text. It returns true
     * once that text is appended and false on any exception, and errors from flush or close are
     * ignored.
     */
    private static boolean writeFile(File file) {
        OutputStreamWriter osw = null;

        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            osw = new OutputStreamWriter(new FileOutputStream(file));
            String str = getString();
            // In production, asset text "abc" is written as "Production abc", because getString
            // adds the leading space.
            osw.append((isDev ? "dev" : "Production") + str);
            return true;

        } catch (Exception e) {
            return false;
        } finally {
            if (osw != null) try {
                osw.flush();
                osw.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Joins the asset's lines with no separator and prefixes a space, so lines "a" and "b" give "
     * ab". It returns "" when init has not yet set the context.
     */
    private static String getString() {
        if (m_context == null) return "";

        String str = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuffer bf = null;
        try {
            is = m_context.getAssets().open("platform_native_link.txt");
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            bf = new StringBuffer("");
            while ((str = br.readLine()) != null) {
                bf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
                if (isr != null) isr.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return " " + bf.toString();
    }

    /**
     * The location is stored before the geocoder check, so the latitude and longitude getters work
     * even without init. Each call starts a new thread and uses only the first address found.
     */
    public static void setLocation(final Location location) {
        COCOARSDK.location = location;

        if (geocoder == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if(list.size() > 0){
                        Address address = list.get(0);
                        UserInfo.getInstance().setCountry(StringUtil.nullStrToEmpty(address.getCountryName()));
                        UserInfo.getInstance().setProvince(StringUtil.nullStrToEmpty(address.getAdminArea()));
                        UserInfo.getInstance().setCity(StringUtil.nullStrToEmpty(address.getLocality()));
                        // Null parts become "", and an empty subLocality is contained in any
                        // thoroughfare, so thoroughfare is used alone. For example, "East" and
                        // "Main Rd" give "EastMain Rd".
                        String subLocality = StringUtil.nullStrToEmpty(address.getSubLocality());
                        String thoroughfare = StringUtil.nullStrToEmpty(address.getThoroughfare());
                        // use thoroughfare alone if it already contains subLocality, otherwise join both
                        UserInfo.getInstance().setAddress(thoroughfare.contains(subLocality) ? thoroughfare : subLocality + thoroughfare);
                    }
                } catch (IOException e) {
                    // Only IOException is caught, and on it UserInfo keeps its previous address
                    // fields.
                    LogUtil.e("get Address Failed");
                }
            }
        }).start();
    }


    public static void setMobileGpsOn(boolean mobileGpsOn) {
        COCOARSDK.mobileGpsOn = mobileGpsOn;
    }
    public static String getVersion() {
        return "1.3.2";
    }

    /**
     * isDev is read on every call, so setEnvironment after init changes these strings but not the
     * label already written to the .lk file.
     */
    public static String getEnvironment() { return isDev ? "Dev" : "Production"; }

    public static String getFARAccessId() {
        return AppId;
    }

    public static String getFARSecretKey() {
        return AppSecretKey;
    }

    public static String getDeviceId() {
        return COCOARSDKDeviceId;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static String getAppNameForLog() {
        return appNameForLog;
    }

    /**
     * This needs a prior setLocation call, because location has no other assignment in this class.
     */
    public static double getLatitude() {
        return location.getLatitude();
    }

    public static double getLongitude() {
        return location.getLongitude();
    }

    public static boolean isMobileGpsOn() {
        return mobileGpsOn;
    }

    public static void setEnvironment(boolean isDev) {
        COCOARSDK.isDev = isDev;
    }

    /**
     * Base URL chosen by the current environment flag, which also governs the two service-two
     * strings below.
     */
    public static String getServer_url() {
        return isDev ? "https://dev.service-one.example/v1/" : "https://service-one.example/v1/";
    }

    public static String getStanllyDomain() {
        return isDev ? "dev.service-two.example" : "service-two.example";
    }

    public static String getStanllyUrl() {
        return isDev ? "dev.service-two.example/" : "service-two.example/";
    }
}
