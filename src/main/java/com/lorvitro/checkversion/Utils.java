/*
 * Collects the static helpers the app shares: version lookups, the self-update steps where the
 * downloaded APK is installed from and deleted at the single path getSaveAPKPath, toasts skipped
 * for finishing activities, string and boolean settings in one SharedPreferences file, manifest
 * meta-data reads, a comma-separated device information string, and runtime permission requests.
 * getSaveAPKPath and getMetaDataValue read MainActivity.mMainActivity, so that static must be set
 * first. The device string gets a MAC address through a chain of sources: WifiInfo first, then the
 * wlan0 network interface, then a sysfs address file.
 */
package com.lorvitro.checkversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lorvitro.ylhc.Constants;
import com.lorvitro.ylhc.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Name of the SharedPreferences file shared by every putPreferenceValue and getPreferenceValue
     * overload. It is public, so other classes can open the same file directly.
     */
    public static final String PREFENCE_PUSH = "prefence_push";
    /**
     * Sysfs file read by getAddressMacByFile, the last source of a MAC address.
     */
    private static final String fileAddressMac = "/sys/class/net/wlan0/address";
    /**
     * Placeholder that WifiInfo.getMacAddress reports on newer Android releases in place of the
     * real address. getAddressMAC takes it as a sign to look elsewhere, and returns it itself when
     * those lookups throw.
     */
    private static final String marshmallowMacAddress = "02:00:00:00:00:00";

    /**
     * verifyStoragePermissions requests both storage permissions together, even though it checks
     * only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Reads the versionCode of this app's own package; the 0 fallback applies only when the
     * package manager cannot find it.
     */
    public static int getVersionCode(Context context)//获取版本号
    {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getSaveAPKPath(){
        // Joins the first external files directory of MainActivity.mMainActivity with
        // Constants.SAVE_APK_NAME, so the download, installApk and removeOldApk all use one path.
        // It throws if mMainActivity is null or if no first external directory is available.
        return MainActivity.mMainActivity.getExternalFilesDirs(null)[0].getAbsolutePath() +"/"+ Constants.SAVE_APK_NAME;
    }

    public static  void installApk(Context context){
        try{
            File apkFile = new File(getSaveAPKPath());
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri;
            if (Build.VERSION.SDK_INT > 23) {
                // 通过FileProvider创建一个content类型的Uri
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予目录临时共享权限
                installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 授予目录临时共享权限
                apkUri = FileProvider.getUriForFile(context, "com.lorvitro.ylhc.provider", apkFile);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 移除手机上的apk
     */
    public static void removeOldApk(){
        File file = new File(getSaveAPKPath());
        // The boolean result is ignored, so a call when no APK was downloaded has no visible
        // effect.
        file.delete();
    }

    public static void showToast(Context context,CharSequence text,int duration)
    {
        // The cast requires context to be an Activity; any other Context type throws
        // ClassCastException. No toast is shown when text is null or once the Activity is
        // finishing.
        if(context!=null && text!=null && !((Activity)context).isFinishing())
        {
            Toast.makeText(context,text,duration).show();
        }
    }

    /**
     * Same guard as above, showing a string resource instead of text.
     */
    public static void showToast(Context context,int resID,int duration)
    {
        if(context!=null && !((Activity)context).isFinishing())
        {
            Toast.makeText(context,resID,duration).show();
        }
    }

    public static void showToast(Context context,int resID)
    {
        // Same guard, with LENGTH_SHORT as the fixed duration.
        if(context!=null && !((Activity)context).isFinishing())
        {
            Toast.makeText(context,resID,Toast.LENGTH_SHORT).show();
        }
    }


    public static void putPreferenceValue(Context context,String key,String value) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, and its result is not checked.
        SharedPreferences settings = context.getSharedPreferences(Utils.PREFENCE_PUSH, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putPreferenceValue(Context context,String key,boolean value) {
        SharedPreferences settings = context.getSharedPreferences(Utils.PREFENCE_PUSH, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getPreferenceValue(Context context,String key) {
        SharedPreferences settings = context.getSharedPreferences(Utils.PREFENCE_PUSH, 0);
        // A missing key gives an empty string. A key stored as a boolean by the other overload
        // makes getString throw ClassCastException.
        return settings.getString(key,"");
    }

    public static boolean getPreferenceValue(Context context,String key,boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences(Utils.PREFENCE_PUSH, 0);
        // Returns defValue only when the key is absent.
        return settings.getBoolean(key,defValue);
    }

    /**
     * Wraps the throwing overload, so a missing meta-data entry and an unreadable manifest both
     * turn into def. Example: getMetaDataValue("KEY", "default") with no KEY entry makes the inner
     * call throw, and "default" is returned.
     */
    public static String getMetaDataValue(String name,String def) {
        String value = null;
        try {
            value = getMetaDataValue(name);
        } catch (RuntimeException e) {
            // The name is not in the manifest: the default below applies.
        }
        return (value == null) ? def : value;
    }

    public static String getMetaDataValue(String name) {
        Object value = null;
        // Reads the package through MainActivity.mMainActivity, so this fails if that static is
        // not set yet.
        PackageManager packageManager = MainActivity.mMainActivity.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(MainActivity.mMainActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Bundle.get returns whatever type the manifest value was parsed as, so toString
                // below turns an integer 5 into "5".
                value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        // Throws instead of returning null; the two-argument overload gives a default instead.
        if (value == null) {
            throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
        }
        return value.toString();
    }

    /***********************************************
     * 获取终端信息
     *
     * @param activity
     **********************************************/
    public static String getSystemInfo(Activity activity) {
        // Builds one flat string of key=value pairs joined by commas. It begins
        // osMac=…,osAndroidId=…,osSerialNumberId=… and continues with the Build fields and Java
        // system properties in the fixed order below.
        String sysinfo;
        String osMac = getAddressMAC(activity); // MAC 地址
        String osAndroidID = getAndroidId(activity);// Android 平台上唯一识别号
        String osSerialNumberID = getSerialNumberId();// SerialNumberID
        sysinfo = "osMac=" + osMac;
        sysinfo += ",osAndroidId=" + osAndroidID;
        sysinfo += ",osSerialNumberId=" + osSerialNumberID;
        /***********************************************
         BOARD： android.os.Build.BOARD; 获取设备基板名称
         BOOTLOADER： android.os.Build.BOOTLOADER；获取设备引导程序版本号
         BRAND： android.os.Build.BRAND；获取设备品牌
         DEVICE： android.os.Build.DEVICE；获取设备驱动名称
         FINGERPRINT:android.os.Build.FINGERPRINT;设备指纹信息
         HARDWARE：android.os.Build.HARDWARE；设备硬件名称,一般和基板名称一样（BOARD）
         ID： android.os.Build.ID；设备版本号。
         MODEL ： android.os.Build.MODEL ； 获取手机的型号 设备名称。
         MANUFACTURER：android.os.Build.MANUFACTURER；获取设备制造商
         PRODUCT： android.os.Build.PRODUCT；整个产品的名称
         TAGS: android.os.Build.TAGS；设备标签。如release-keys 或测试的 test-keys
         TYPE: android.os.Build.TYPE；设备版本类型 主要为"user" 或"eng".
         USER：android.os.Build.USER；设备用户名 基本上都为android-build
         VERSION.RELEASE： android.os.Build.VERSION.RELEASE；设备的系统版本
         VERSION.CODENAME：android.os.Build.VERSION.CODENAME；设备当前的系统开发代号，一般使用REL代替
         VERSION.INCREMENTAL :android.os.Build.VERSION.INCREMENTAL;系统源代码控制值，一个数字或者git hash值
         VERSION.SDK_INT：android.os.Build.VERSION.SDK_INT；系统的API级别
         **********************************************/
        sysinfo += ",osBoard=" + android.os.Build.BOARD;
        sysinfo += ",osBootloader=" + android.os.Build.BOOTLOADER;
        sysinfo += ",osBrand=" + android.os.Build.BRAND;
        sysinfo += ",osDevice=" + android.os.Build.DEVICE;

        sysinfo += ",osDisplay=" + android.os.Build.DISPLAY;
        sysinfo += ",osFingerprint=" + android.os.Build.FINGERPRINT;
        sysinfo += ",osHardware=" + android.os.Build.HARDWARE;
        sysinfo += ",osHost=" + android.os.Build.HOST;

        sysinfo += ",osId=" + android.os.Build.ID;
        sysinfo += ",osManufacturer=" + android.os.Build.MANUFACTURER;
        sysinfo += ",osModel=" + android.os.Build.MODEL;
        sysinfo += ",osProduct=" + android.os.Build.PRODUCT;
        sysinfo += ",osVersionSDKInt=" + android.os.Build.VERSION.SDK_INT;
        sysinfo += ",osVersionIncremental=" + android.os.Build.VERSION.INCREMENTAL;
        sysinfo += ",osVersionRelease=" + android.os.Build.VERSION.RELEASE;
        sysinfo += ",osVersionCodeName=" + android.os.Build.VERSION.CODENAME;
        sysinfo += ",osTags=" + android.os.Build.TAGS;
        sysinfo += ",osType=" + android.os.Build.TYPE;
        sysinfo += ",osUser=" + android.os.Build.USER;
        sysinfo += ",osTime=" + android.os.Build.TIME;

        // System.getProperty returns null for an unknown key, and string concatenation then
        // appends the text null, so a missing property still produces a key=null pair.
        sysinfo += ",osVersion=" + System.getProperty("os.version");
        sysinfo += ",osName=" + System.getProperty("os.name");
        sysinfo += ",osArch=" + System.getProperty("os.arch");
        sysinfo += ",osUserHome=" + System.getProperty("user.home");
        sysinfo += ",osUserName=" + System.getProperty("user.name");
        sysinfo += ",osUserDir=" + System.getProperty("user.dir");
        sysinfo += ",osUserTimeZone=" + System.getProperty("user.timezone");
        sysinfo += ",osJavaVersion=" + System.getProperty("java.version");
        sysinfo += ",osJavaVendorUrl="+System.getProperty("java.vendor.url");

        return sysinfo;
    }

    /***
     * 获取Mac地址
     *
     * @param activity
     * @return
     */
    private static String getAddressMAC(Activity activity) {
        // Returned when WifiInfo is null or reports no address: an empty string.
        String macSerial = "";
        WifiManager wifiMan = (WifiManager) activity.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        // Only the placeholder address starts the fallbacks. An empty string from
        // getAdressMacByInterface means wlan0 has no hardware address; it is not null, so it is
        // returned as it is. A null result means no wlan0 or a failed lookup, and the file is
        // tried next.
        if (wifiInf != null && marshmallowMacAddress.equals(wifiInf.getMacAddress())) {
            String result = null;
            try {
                result = getAdressMacByInterface();
                if (result != null) {
                    return result;
                } else {
                    return getAddressMacByFile(wifiMan);
                }
            } catch (IOException e) {
                Log.e("MobileAccess", "Erreur lecture propriete Adresse MAC");
            } catch (Exception e) {
                Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            }
            // Reached only when a fallback threw; the caller then gets the placeholder itself.
            return marshmallowMacAddress;
        } else {
            if (wifiInf != null && wifiInf.getMacAddress() != null) {
                macSerial = wifiInf.getMacAddress();
            }
        }



        return macSerial;
    }

    private static String getAdressMacByInterface() {
        try {
            // Collections.list copies the enumeration into a list so a for-each loop can walk it.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {

                // Only the interface named wlan0 is used, compared ignoring case, and all others
                // are skipped.
                if (nif.getName().equalsIgnoreCase("wlan0")) {

                    byte[] macBytes = nif.getHardwareAddress();



                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // With a Byte argument, %X prints the unsigned value, so the byte -85
                        // becomes AB. The bytes 0x0A and 0xAB give "0A:AB:", and the step below
                        // removes the trailing colon to leave "0A:AB".
                        macAddress.append(String.format("%02X:",b));
                    }

                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }

            }


        } catch (Exception e) {
            Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        // null means there is no interface named wlan0, or the enumeration threw.
        return null;
    }

    private static String getAddressMacByFile(WifiManager wifiMan) throws Exception {
        // The Wi-Fi state is saved before Wi-Fi is forced on, so the finally block can restore it.
        int wifiState = wifiMan.getWifiState();

        wifiMan.setWifiEnabled(true);
        File fl = new File(fileAddressMac);
        try {
            FileInputStream fin = new FileInputStream(fl);
            // The file contents are returned unchanged, including any trailing newline, and any
            // exception goes on to getAddressMAC.
            String ret = crunchifyGetStringFromStream(fin);
            fin.close();
            return ret;
        } finally {
            // Wi-Fi stays on only if it was fully enabled before; an earlier state such as
            // enabling or unknown counts as off.
            boolean enabled = WifiManager.WIFI_STATE_ENABLED == wifiState;
            wifiMan.setWifiEnabled(enabled);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text in chunks of 2048 characters and closes the stream even
     * if reading fails. A null stream gives the text No Contents instead of an exception.
     */
    private static String crunchifyGetStringFromStream(InputStream crunchifyStream) throws IOException {
        if (crunchifyStream != null) {
            Writer crunchifyWriter = new StringWriter();
            char[] crunchifyBuffer = new char[2048];
            try {
                Reader crunchifyReader = new BufferedReader(
                        new InputStreamReader(crunchifyStream, "UTF-8"));
                int counter;
                while ((counter = crunchifyReader.read(crunchifyBuffer)) != -1) {
                    crunchifyWriter.write(crunchifyBuffer, 0, counter);
                }
            } finally {
                crunchifyStream.close();
            }

            return crunchifyWriter.toString();
        } else {
            return "No Contents";
        }

    }

    /************************************************
     * Android 系统唯一标识码
     *
     * @param
     ************************************************/
    private static String getAndroidId(Activity activity) {
        // Reads the ANDROID_ID setting through the activity's content resolver.
        return Settings.System.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /*****************************************************
     * Android 序列化码
     *
     * @return
     ****************************************************/
    private static String getSerialNumberId() {
        return Build.SERIAL;
    }

    /**
     * 检查存储权限
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

        // Only the write permission is checked. If it is missing, both storage permissions are
        // requested, and the answer reaches the activity's onRequestPermissionsResult with
        // REQUEST_EXTERNAL_STORAGE.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }



    /**
     * Android 6.0 以后的版本需要动态权限申请
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 10001;//存储权限请求码


    /**
     * Each permission group has its own request code, so the result callback can tell which
     * request it is answering.
     */
    public static final int REQUEST_CONTACTS = 10002;//访问通讯录权限请求码
    public static final int REQUEST_LBS = 10003;//访问定位权限请求码
    public static final int REQUEST_CAMERA = 10004;//访问相机权限请求码

    /**
     * 访问通讯录权限
     *
     * @param activity
     */
    public static void accessContactsPermission(Activity activity) {
        // Collects only the permissions not granted yet. When both are already granted no request
        // is made, so no result callback follows.
        List<String> permissionNeeded = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity,
                "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED){
            permissionNeeded.add("android.permission.READ_CONTACTS");
        }

        if (ActivityCompat.checkSelfPermission(activity,
                "android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED){
            permissionNeeded.add("android.permission.WRITE_CONTACTS");
        }

        if(!permissionNeeded.isEmpty()){
            ActivityCompat.requestPermissions(
                    activity,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    REQUEST_CONTACTS
            );
        }
    }

    /**
     * 定位组件权限
     *
     * @param activity
     */
    public static void accessLBSPermission(Activity activity) {
        // Same pattern for coarse and fine location, answered with REQUEST_LBS; if only one is
        // missing, only that one is requested.
        List<String> permissionNeeded = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity,
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED){
            permissionNeeded.add("android.permission.ACCESS_COARSE_LOCATION");
        }

        if (ActivityCompat.checkSelfPermission(activity,
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED){
            permissionNeeded.add("android.permission.ACCESS_FINE_LOCATION");
        }

        if(!permissionNeeded.isEmpty()){
            ActivityCompat.requestPermissions(
                    activity,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    REQUEST_LBS
            );
        }

    }

    /**
     * 相机权限
     *
     * @param activity
     */
    public static void accessCameraPermission(Activity activity){
        // Single-permission form of the same pattern, answered with REQUEST_CAMERA.
        List<String> permissionNeeded = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity,
                "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED){
            permissionNeeded.add("android.permission.CAMERA");
        }

        if(!permissionNeeded.isEmpty()){
            ActivityCompat.requestPermissions(
                    activity,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    REQUEST_CAMERA
            );
        }
    }


    public static String getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        // String form of the version code; a failure gives "0", matching the int fallback of
        // getVersionCode.
        return "" + versionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        // Unlike the version code lookup, a failure here returns null, so callers must handle a
        // null result.
        return versionName;
    }
}
