/*
 * Acts as a Cordova bridge that lets the web layer reach native features on the main activity:
 * clipboard, screen metrics, network state, permission checks and requests, opening URLs, an APK
 * self-update, and WX login and payment through IWXAPI. Calls enter through execute, which answers
 * at once or, for permission requests, login and payment, stores the CallbackContext and sends a
 * kept NO_RESULT. The matching update* method later delivers the final answer, so each must follow
 * its own action. The update download runs asynchronously through xUtils, and its callbacks update
 * shared progress fields that getDownloadProgress reads back.
 */
package org.apache.cordova.ybutils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;

import com.lorvitro.base.MyApplication;
import com.lorvitro.checkversion.Utils;
import com.lorvitro.ylhc.Constants;
import com.lorvitro.ylhc.MainActivity;
import com.lorvitro.ylhc.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class YbUtils extends CordovaPlugin {

    /**
     * Created in onStarted of each download and dismissed on success or error.
     */
    private ProgressDialog progressDialog;
    public static final String TAG = "YbUtils";
    public String failedUrl = null;
    /**
     * Static, so it is shared by every instance; deviceReady sets it true and setDeviceUnReady
     * sets it false.
     */
    static public boolean mIsDeviceReady = false;

    /**
     * Both keep their last values between updateVersion calls, so a call without arguments reuses
     * the previous URL.
     */
    private String mDownloadApkUrl = null;
    private int mUpdateType = 0;

    /**
     * Each holds the pending callback of one asynchronous action until the matching update* method
     * completes it; a new request of the same kind replaces the stored one.
     */
    private CallbackContext mLbsCallbackContext = null;
    private CallbackContext mContactCallbackContext = null;
    private CallbackContext mCameraCallbackContext = null;
    private CallbackContext mWXLoginCallbackContext = null;
    private CallbackContext mWXPayCallbackContext = null;

    /**
     * Built as the instance is initialised, before the constructor body runs, so
     * MainActivity.mMainActivity must already be set when Cordova creates this plugin.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.mMainActivity, Constants.APP_ID, true);

    /**
     * Byte counts from the last onLoading call; both become -1 after a download error or a
     * rejected signature.
     */
    private int mTotal = -1;
    private int mCurrent = 0;

    /**
     * Handle of the running download, kept so that cancelDownloadApk can stop it.
     */
    private Callback.Cancelable mDownloadCancelable = null;

    public YbUtils() {
        // Registers this instance with the activity and registers the app ID with IWXAPI once at
        // construction.
        MainActivity.mMainActivity.setYbUtils(this);
        api.registerApp(Constants.APP_ID);
        // Re-register the app whenever WeChat asks for a refresh
        MainActivity.mMainActivity.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                api.registerApp(Constants.APP_ID);
            }
        },new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void setDeviceUnReady(){
        mIsDeviceReady = false;
    }

    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
        if(action.equals("getLoadErrorUrl")){
            // A null or empty URL both take the error path; a null is normalised to "" before the
            // error is sent.
            if(failedUrl != null && !"".equals(failedUrl)){
                callbackContext.success(failedUrl);
            }else{
                failedUrl = "";
                callbackContext.error("");
            }
        }else if(action.equals("copyText")){
            ClipboardManager clipboardManager = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // With no arguments the call gets no result at all.
            if(args.length() > 0) {
                clipboardManager.setText(args.get(0).toString());
                callbackContext.success();
            }
        }else if(action.equals("deviceReady")){
            // deviceReady and exitApp send no result to the callback.
            mIsDeviceReady = true;
        }else if(action.equals("exitApp")){
            MainActivity.mMainActivity.finish();
        }else if(action.equals("updateVersion")){
            // Arguments are optional: without them the previously stored URL and type are used.
            if(args.length() > 0){
                JSONObject json = this.getJSONObjectFromPluginArgs(args);
                mDownloadApkUrl = json.getString("updateUrl");
                mUpdateType = json.getInt("updateType");
            }
            // Without storage permission only the permission request is made and no download
            // starts here; either way success is sent at once, before any download finishes.
            if(ActivityCompat.checkSelfPermission(MainActivity.mMainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                Utils.verifyStoragePermissions(MainActivity.mMainActivity);
            }else{
                startDownloadApk();
            }
            callbackContext.success("");
        }else if(action.equals("cancelUpdate")){
            cancelDownloadApk();
            callbackContext.success("");
        }else if(action.equals("getDownloadProgress")){
            // Reports bytes received, not a percentage, and -1 after a failed or rejected
            // download.
            callbackContext.success(mCurrent);
        }else if(action.equals("getScreenWidth")){
            DisplayMetrics dm = new DisplayMetrics();
            MainActivity.mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            callbackContext.success(dm.widthPixels);
        }else if(action.equals("getScreenHeight")){
            DisplayMetrics dm = new DisplayMetrics();
            MainActivity.mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            callbackContext.success(dm.heightPixels);
        }else if(action.equals("getScreenDensity")){
            DisplayMetrics dm = new DisplayMetrics();
            MainActivity.mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Density is returned as a string, such as "2.0".
            callbackContext.success(""+dm.density);
        }else if(action.equals("startActionView")){
            if(args.length() > 0) {
                String webUrl = args.get(0).toString();
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    MainActivity.mMainActivity.startActivity(intent);
                }catch (ActivityNotFoundException ex){
                    // A URL no activity can handle is only logged, and success is still sent.
                    ex.printStackTrace();
                }

                callbackContext.success();
            }else{
                callbackContext.error("");
            }
        }else if(action.equals("isNetworkAvailable")){
            // Sent as the string "true" or "false".
            callbackContext.success(""+isNetworkAvailable());
        }else if(action.equals("getSystemInfo")){
            callbackContext.success(Utils.getSystemInfo(MainActivity.mMainActivity));
        }else if(action.equals("wxPayReq")){
            JSONObject json = this.getJSONObjectFromPluginArgs(args);
            if(json != null){
                wxPayReq(json,callbackContext);
                return true;
            }
            // When the first argument is not a JSON object execute returns false.
            return false;
        }else{
            if(action.equals("checkLbsFinePermission")){
                callbackContext.success(ActivityCompat.checkSelfPermission(MainActivity.mMainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED? "GRANTED" : "DENIED");
            }else if(action.equals("checkLbsCoarsePermission")){
                callbackContext.success(ActivityCompat.checkSelfPermission(MainActivity.mMainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED? "GRANTED" : "DENIED");
            }else if(action.equals("checkWriteContactsPermission")){
                callbackContext.success(ActivityCompat.checkSelfPermission(MainActivity.mMainActivity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED? "GRANTED" : "DENIED");
            }else if(action.equals("checkReadContactsPermission")){
                callbackContext.success(ActivityCompat.checkSelfPermission(MainActivity.mMainActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED? "GRANTED" : "DENIED");
            }else if(action.equals("checkCameraPermission")){
                callbackContext.success(ActivityCompat.checkSelfPermission(MainActivity.mMainActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED? "GRANTED" : "DENIED");
            }else if(action.equals("accessContactsPermission")){
                mContactCallbackContext = callbackContext;
                // A kept NO_RESULT leaves the JavaScript callback registered until
                // updateAccessContactsPermissionResult sends the final answer. The LBS, camera,
                // login and payment branches use the same pattern.
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                Utils.accessContactsPermission(MainActivity.mMainActivity);
                return true;
            }else if(action.equals("accessLbsPermission")){
                mLbsCallbackContext = callbackContext;
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                Utils.accessLBSPermission(MainActivity.mMainActivity);
                return true;
            }else if(action.equals("accessCameraPermission")){
                mCameraCallbackContext = callbackContext;
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                Utils.accessCameraPermission(MainActivity.mMainActivity);
                return true;
            }else if(action.equals("wxLogin")){
                mWXLoginCallbackContext = callbackContext;
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "ylhc";
                // The result arrives later through updateWxLoginCode.
                api.sendReq(req);
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * Precondition: accessContactsPermission must have run first so the stored context is set; the
     * permission value is passed through unchanged.
     */
    public void updateAccessContactsPermissionResult(int permission){
        mContactCallbackContext.success(permission);
    }

    public void updateWxLoginCode(String code, int errCode){
        // An errCode of 0 sends the code as success; any other value sends the errCode as the
        // error.
        if(errCode == 0)
            mWXLoginCallbackContext.success(code);
        else
            mWXLoginCallbackContext.error(errCode);
    }

    public void updateAccessLbsPermissionResult(int permission){
        mLbsCallbackContext.success(permission);
    }

    public void updateAccessCameraPermissionResult(int permission){
        mCameraCallbackContext.success(permission);
    }

    public void startDownloadApk(){
        // Order matters: the old APK is removed and any running download cancelled before a new
        // one starts, so mDownloadCancelable only tracks the latest download.
        Utils.removeOldApk();
        cancelDownloadApk();
        downloadApk(mDownloadApkUrl);
    }

    protected void downloadApk(String downloadurl) {
        RequestParams params = new RequestParams(downloadurl);
        // The file first lands in the first external files directory and is renamed to the APK
        // path only on success.
        params.setSaveFilePath(MainActivity.mMainActivity.getExternalFilesDirs(null)[0].getAbsolutePath());
        mDownloadCancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                File apkFile = new File(Utils.getSaveAPKPath());
                // The rename result is not checked; the signature check below reads whatever is at
                // apkFile.
                result.renameTo(apkFile);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The APK is installed only if it carries this app's package name and the same
                // signatures as the installed app; otherwise it is deleted and progress is set to
                // -1.
                if (isSignedLikeThisApp(apkFile)) {
                    Utils.installApk(MainActivity.mMainActivity);
                } else {
                    apkFile.delete();
                    mTotal = -1;
                    mCurrent = -1;
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mTotal = -1;
                mCurrent = -1;
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onWaiting() {
            }
            @Override
            public void onStarted() {
                System.out.println("开始下载");
                progressDialog = new ProgressDialog(MainActivity.mMainActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("正在下载中...");
                progressDialog.setProgress(0);
                progressDialog.show();
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The bar is always a 0–100 percentage. For example, 500,000 of 2,000,000 bytes
                // gives 500000*100/2000000 = 25; the multiplication is done in long before the int
                // cast.
                progressDialog.setMax(100);
                // 设置当前进度;
                progressDialog.setProgress((int) (current * 100 / total));
                // Stored as int, so sizes above Integer.MAX_VALUE bytes would wrap.
                mTotal = (int)total;
                mCurrent = (int) current;
            }
        });
    }

    private void cancelDownloadApk(){
        // Does nothing when no download has been started.
        if(mDownloadCancelable != null){
            mDownloadCancelable.cancel();
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and its
     * signature set equals the installed app's signature set. Comparing HashSets ignores order, so
     * [A,B] matches [B,A], while [A] against [A,B] fails. Any exception, such as a missing file or
     * unknown package, gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = MainActivity.mMainActivity.getPackageManager();
            String packageName = MainActivity.mMainActivity.getPackageName();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private void wxPayReq(JSONObject json, CallbackContext callbackContext)throws JSONException {
        // Same kept-callback pattern as the other asynchronous actions; the final result comes
        // from updateWXPayResult.
        mWXPayCallbackContext = callbackContext;
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
        PayReq request = new PayReq();
        // Each getString throws JSONException if its key is missing, and the exception leaves
        // execute after the NO_RESULT has already been sent. packageValue is the fixed string
        // "Sign=WXPay" and is not read from the JSON.
        request.appId = json.getString("appId");
        request.partnerId = json.getString("mchid");
        request.prepayId= json.getString("prepay_id");
        request.packageValue = "Sign=WXPay";
        request.nonceStr= json.getString("nonce_str");
        request.timeStamp= json.getString("timestamp");
        request.sign= json.getString("signature");
        api.sendReq(request);
        // Shows the activity_name string resource as a toast right after the request is sent,
        // before any payment result arrives.
        Utils.showToast(MainActivity.mMainActivity, R.string.activity_name);
    }

    public void updateWXPayResult(int code){
        // A code of 0 means success and is sent as the result; any other code is sent as the
        // error.
        if(code == 0)
            mWXPayCallbackContext.success(code);
        else
            mWXPayCallbackContext.error(code);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MainActivity.mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which gives false.
        if (info != null) {
            return info.isAvailable();
        }else{
            return false;
        }
    }

    /**
     * Parses the string form of the first argument, so both a JSON object and a string holding
     * JSON work; an empty array or text that does not parse gives null.
     */
    private JSONObject getJSONObjectFromPluginArgs(JSONArray args){
        if(args.length() > 0){
            try {
                return new JSONObject(args.get(0).toString());
            } catch (Exception e) {
                return null;
            }
        }else{
            return null;
        }
    }
}
