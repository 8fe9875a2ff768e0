/*
 * Hosts the Cordova web app and answers selected web requests from the APK's assets instead of the
 * network. The web view client matches each requested URL against a fixed list of script names,
 * and editJsResponse maps the same names to asset paths under www; the start image comes from the
 * app's files directory or the bundled asset. Load errors switch the view to a bundled failure
 * page and record the failing URL, which reaches YbUtils at once or later through setYbUtils.
 * Permission results for storage, contacts, location and camera go to YbUtils, and a refusal
 * offers a dialog leading to the app's settings screen. onCreate must run first, because it sets
 * the static mMainActivity that the client and the image loader use to reach assets and the files
 * directory.
 */
package com.lorvitro.ylhc;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorvitro.checkversion.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.ybutils.YbUtils;

public class MainActivity extends CordovaActivity {
    public static final int SHARE_TO_SINA = 1;
    public static final int SHARE_TO_WECHAT = 2;
    public static final int SHARE_TO_WECHAT_CIRCLE = 3;
    public static final int SHARE_TO_QQ = 4;
    public static final int SHARE_TO_QZONE = 5;

    /**
     * Last URL passed to onReceivedError. It stays null until a load fails, and setYbUtils copies
     * it into YbUtils so an error seen before registration is not lost.
     */
    private String mFailedUrl = null;

    /**
     * Static handle to the most recently created instance, assigned at the start of onCreate. The
     * web view client and initSplashImageResponse reach assets and the files directory through it,
     * so it must be set before either of them runs.
     */
    public static MainActivity mMainActivity;

    /**
     * Null until setYbUtils supplies it. onReceivedError and onDestroy check for null, but the
     * permission callbacks call it directly, so it must be set before any permission request whose
     * result arrives here.
     */
    public YbUtils mYbUtils;
    /**
     * Assigned only by regToWx, before its broadcast receiver can reuse it.
     */
    public IWXAPI api;
    /**
     * The stream inside this response is never handed to the web view. editImageResponse only
     * tests the field for null and builds a new response for each request.
     */
    private WebResourceResponse mSplashImageResponse = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so initSplashImageResponse, called two steps later, can use it.
        mMainActivity = this;

        // appView is read right after this call; CordovaActivity.loadUrl creates it when it does
        // not exist yet.
        loadUrl(launchUrl);

        // Built in onCreate; a non-null result means the saved or bundled image can be served.
        mSplashImageResponse = initSplashImageResponse();

        // The replacement client is built on the same Cordova engine, and every request it does
        // not answer falls back to super, so Cordova's own handling stays in place for the rest.
        SystemWebView webView = (SystemWebView)appView.getView();
        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine)appView.getEngine()){
            // Each branch tests a substring of the full URL and the first match wins, so order
            // matters where keys overlap. For example, a request ending in
            // www/android/FileSystem.js does not contain www/FileSystem.js, because android/ sits
            // between, so it reaches its own later branch. Every URL is logged before matching.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.i("result","url:" + url);
                WebResourceResponse webResourceResponse = null;
                if(url.contains("android/cordova.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("android/cordova_plugins.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ybUtils.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/DirectoryEntry.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/DirectoryReader.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/Entry.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/File.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileEntry.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileError.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileReader.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileSystem.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileUploadOptions.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileUploadResult.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileWriter.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/Flags.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/LocalFileSystem.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/Metadata.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ProgressEvent.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/fileSystems.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/requestFileSystem.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/resolveLocalFileSystemURI.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/browser/isChrome.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/android/FileSystem.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/fileSystems-roots.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/fileSystemPaths.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/android/geolocation.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/PositionError.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/device.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CameraConstants.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CameraPopoverOptions.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/Camera.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CameraPopoverHandle.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/MediaError.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/Media.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CaptureAudioOptions.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CaptureImageOptions.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CaptureVideoOptions.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CaptureError.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/MediaFileData.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/MediaFile.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/helpers.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/capture.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/android/init.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/network.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/Connection.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/statusbar.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/splashscreen.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/contacts.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/Contact.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/convertUtils.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ContactAddress.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ContactError.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ContactField.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ContactFindOptions.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ContactName.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ContactOrganization.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/ContactFieldType.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CompassError.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/CompassHeading.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/compass.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/inappbrowser.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/notification.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/android/notification.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileTransferError.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("www/FileTransfer.js")){
                    webResourceResponse = editJsResponse(url);
                }else if(url.contains("img_start.png")){
                    webResourceResponse = editImageResponse(url);
                }

                // A null result, from no matching key or from an asset that failed to open, leaves
                // the request to Cordova's client below.
                if (webResourceResponse != null){
                    return webResourceResponse;
                }

                return  super.shouldInterceptRequest(view, url);
            }

            private WebResourceResponse editJsResponse(String url) {
                WebResourceResponse responseRes = null;
                try {
                    // Stays empty only if a URL reaches this method without matching any key, so a
                    // key added to the interceptor must be added here too.
                    String path = "";
                    if(url.contains("android/cordova.js")){
                        path = "www/cordova.js";
                    }else if(url.contains("android/cordova_plugins.js")){
                        path = "www/cordova_plugins.js";
                    }else if(url.contains("www/ybUtils.js")){
                        path = "www/plugins/cordova-plugin-ybutils/www/ybUtils.js";
                    }else if(url.contains("www/DirectoryEntry.js")){
                        path = "www/plugins/cordova-plugin-file/www/DirectoryEntry.js";
                    }else if(url.contains("www/DirectoryReader.js")){
                        path = "www/plugins/cordova-plugin-file/www/DirectoryReader.js";
                    }else if(url.contains("www/Entry.js")){
                        path = "www/plugins/cordova-plugin-file/www/Entry.js";
                    }else if(url.contains("www/File.js")){
                        path = "www/plugins/cordova-plugin-file/www/File.js";
                    }else if(url.contains("www/FileEntry.js")){
                        path = "www/plugins/cordova-plugin-file/www/FileEntry.js";
                    }else if(url.contains("www/FileError.js")){
                        path = "www/plugins/cordova-plugin-file/www/FileError.js";
                    }else if(url.contains("www/FileReader.js")){
                        path = "www/plugins/cordova-plugin-file/www/FileReader.js";
                    }else if(url.contains("www/FileSystem.js")){
                        path = "www/plugins/cordova-plugin-file/www/FileSystem.js";
                    }else if(url.contains("www/FileUploadOptions.js")){
                        path = "www/plugins/cordova-plugin-file/www/FileUploadOptions.js";
                    }else if(url.contains("www/FileUploadResult.js")){
                        path = "www/plugins/cordova-plugin-file/www/FileUploadResult.js";
                    }else if(url.contains("www/FileWriter.js")){
                        path = "www/plugins/cordova-plugin-file/www/FileWriter.js";
                    }else if(url.contains("www/Flags.js")){
                        path = "www/plugins/cordova-plugin-file/www/Flags.js";
                    }else if(url.contains("www/LocalFileSystem.js")){
                        path = "www/plugins/cordova-plugin-file/www/LocalFileSystem.js";
                    }else if(url.contains("www/Metadata.js")){
                        path = "www/plugins/cordova-plugin-file/www/Metadata.js";
                    }else if(url.contains("www/ProgressEvent.js")){
                        path = "www/plugins/cordova-plugin-file/www/ProgressEvent.js";
                    }else if(url.contains("www/fileSystems.js")){
                        path = "www/plugins/cordova-plugin-file/www/fileSystems.js";
                    }else if(url.contains("www/requestFileSystem.js")){
                        path = "www/plugins/cordova-plugin-file/www/requestFileSystem.js";
                    }else if(url.contains("www/resolveLocalFileSystemURI.js")){
                        path = "www/plugins/cordova-plugin-file/www/resolveLocalFileSystemURI.js";
                    }else if(url.contains("www/browser/isChrome.js")){
                        path = "www/plugins/cordova-plugin-file/www/browser/isChrome.js";
                    }else if(url.contains("www/android/FileSystem.js")){
                        path = "www/plugins/cordova-plugin-file/www/android/FileSystem.js";
                    }else if(url.contains("www/fileSystems-roots.js")){
                        path = "www/plugins/cordova-plugin-file/www/fileSystems-roots.js";
                    }else if(url.contains("www/fileSystemPaths.js")){
                        path = "www/plugins/cordova-plugin-file/www/fileSystemPaths.js";
                    }else if(url.contains("www/android/geolocation.js")){
                        path = "www/plugins/cordova-plugin-geolocation/www/android/geolocation.js";
                    }else if(url.contains("www/PositionError.js")){
                        path = "www/plugins/cordova-plugin-geolocation/www/PositionError.js";
                    }else if(url.contains("www/device.js")){
                        path = "www/plugins/cordova-plugin-device/www/device.js";
                    }else if(url.contains("www/CameraConstants.js")){
                        path = "www/plugins/cordova-plugin-camera/www/CameraConstants.js";
                    }else if(url.contains("www/CameraPopoverOptions.js")){
                        path = "www/plugins/cordova-plugin-camera/www/CameraPopoverOptions.js";
                    }else if(url.contains("www/Camera.js")){
                        path = "www/plugins/cordova-plugin-camera/www/Camera.js";
                    }else if(url.contains("www/CameraPopoverHandle.js")){
                        path = "www/plugins/cordova-plugin-camera/www/CameraPopoverHandle.js";
                    }else if(url.contains("www/MediaError.js")){
                        path = "www/plugins/cordova-plugin-media/www/MediaError.js";
                    }else if(url.contains("www/Media.js")){
                        path = "www/plugins/cordova-plugin-media/www/Media.js";
                    }else if(url.contains("www/CaptureAudioOptions.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/CaptureAudioOptions.js";
                    }else if(url.contains("www/CaptureImageOptions.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/CaptureImageOptions.js";
                    }else if(url.contains("www/CaptureVideoOptions.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/CaptureVideoOptions.js";
                    }else if(url.contains("www/CaptureError.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/CaptureError.js";
                    }else if(url.contains("www/MediaFileData.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/MediaFileData.js";
                    }else if(url.contains("www/MediaFile.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/MediaFile.js";
                    }else if(url.contains("www/helpers.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/helpers.js";
                    }else if(url.contains("www/capture.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/capture.js";
                    }else if(url.contains("www/android/init.js")){
                        path = "www/plugins/cordova-plugin-media-capture/www/android/init.js";
                    }else if(url.contains("www/network.js")){
                        path = "www/plugins/cordova-plugin-network-information/www/network.js";
                    }else if(url.contains("www/Connection.js")){
                        path = "www/plugins/cordova-plugin-network-information/www/Connection.js";
                    }else if(url.contains("www/statusbar.js")){
                        path = "www/plugins/cordova-plugin-statusbar/www/statusbar.js";
                    }else if(url.contains("www/splashscreen.js")){
                        path = "www/plugins/cordova-plugin-splashscreen/www/splashscreen.js";
                    }else if(url.contains("www/contacts.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/contacts.js";
                    }else if(url.contains("www/Contact.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/Contact.js";
                    }else if(url.contains("www/convertUtils.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/convertUtils.js";
                    }else if(url.contains("www/ContactAddress.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/ContactAddress.js";
                    }else if(url.contains("www/ContactError.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/ContactError.js";
                    }else if(url.contains("www/ContactField.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/ContactField.js";
                    }else if(url.contains("www/ContactFindOptions.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/ContactFindOptions.js";
                    }else if(url.contains("www/ContactName.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/ContactName.js";
                    }else if(url.contains("www/ContactOrganization.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/ContactOrganization.js";
                    }else if(url.contains("www/ContactFieldType.js")){
                        path = "www/plugins/cordova-plugin-contacts/www/ContactFieldType.js";
                    }else if(url.contains("www/CompassError.js")){
                        path = "www/plugins/cordova-plugin-device-orientation/www/CompassError.js";
                    }else if(url.contains("www/CompassHeading.js")){
                        path = "www/plugins/cordova-plugin-device-orientation/www/CompassHeading.js";
                    }else if(url.contains("www/compass.js")){
                        path = "www/plugins/cordova-plugin-device-orientation/www/compass.js";
                    }else if(url.contains("www/inappbrowser.js")){
                        path = "www/plugins/cordova-plugin-inappbrowser/www/inappbrowser.js";
                    }else if(url.contains("www/notification.js")){
                        path = "www/plugins/cordova-plugin-dialogs/www/notification.js";
                    }else if(url.contains("www/android/notification.js")){
                        path = "www/plugins/cordova-plugin-dialogs/www/android/notification.js";
                    }else if(url.contains("www/FileTransferError.js")){
                        path = "www/plugins/cordova-plugin-file-transfer/www/FileTransferError.js";
                    }else if(url.contains("www/FileTransfer.js")){
                        path = "www/plugins/cordova-plugin-file-transfer/www/FileTransfer.js";
                    }

                    // Asset paths are relative to the APK's assets folder, so www/cordova.js is
                    // read from assets/www/cordova.js.
                    InputStream is = MainActivity.mMainActivity.getAssets().open(path);
                    // Every script is labelled application/x-javascript with UTF-8 encoding,
                    // whatever its key.
                    responseRes = new WebResourceResponse("application/x-javascript", "utf-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("result", "error:" + e.getMessage());
                }
                return responseRes;
            }


            private WebResourceResponse editImageResponse(String url) {
                // Builds a fresh response when onCreate found an image, because a response's
                // stream is read only once. Otherwise it tries the bundled asset again and returns
                // null if that also fails.
                if (url.contains("img_start.png") && mSplashImageResponse != null){
                    return initSplashImageResponse();
                }

                WebResourceResponse responseRes = null;
                try {
                    // Same bundled path that initSplashImageResponse falls back to when no saved
                    // file exists.
                    InputStream is = MainActivity.mMainActivity.getAssets().open("www/img/img_start.png");
                    responseRes = new WebResourceResponse("text/html", "utf-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return responseRes;
            }

            // The failing URL is stored both in YbUtils, when it is present, and in mFailedUrl, so
            // a YbUtils registered later still receives it through setYbUtils. The view is then
            // sent to the bundled failure page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(null != mYbUtils){
                    mYbUtils.failedUrl = failingUrl;
                }

                mFailedUrl = failingUrl;
                view.loadUrl("file:///android_asset/www/load_failed.html" );

                // Only a failing URL carrying the #reload marker also shows the short network
                // toast; one without it shows just the failure page.
                if(failingUrl.contains("#reload")){
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.please_check_network), Toast.LENGTH_SHORT).show();
                }

                // Called after the failure page load is requested, so Cordova's client still sees
                // the error too.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The package's meta-data is read to find the channel. If the lookup throws, appInfo stays
        // null and the channel token stays empty.
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String channelId = "";
        if(appInfo != null){
            // Read from the YLHC_CHANNEL entry of the manifest meta-data.
            channelId = appInfo.metaData.getString("YLHC_CHANNEL");
        }

        WebSettings settings = webView.getSettings();
        // Appends tokens to the default agent. With channel abc, version code 12 and version name
        // 1.2.0 the result is the default string followed by platform/5 appName/ylhcAndroid
        // channel/abc versionCode/12 version/1.2.0. Pages see it in navigator.userAgent and
        // servers in the User-Agent header.
        settings.setUserAgentString(settings.getUserAgentString() + " platform/5 appName/ylhcAndroid"
                + " channel/" + channelId
                + " versionCode/" + Utils.getAppVersionCode(this)
                + " version/" + Utils.getAppVersionName(this));
    }

    /**
     * Prefers img_start.png in the app's files directory and falls back to the asset copy. It
     * returns null when that file cannot be decoded, or when it is absent and the asset cannot be
     * opened. The file is decoded and re-encoded as PNG, so the whole image is held in a byte
     * array. The quality of 100 has no effect for PNG, which is lossless.
     */
    private WebResourceResponse initSplashImageResponse(){
        // getFilesDir is the app's private files directory, so an image saved there replaces the
        // bundled one without changing the APK.
        String path = mMainActivity.getFilesDir() + "/img_start.png";
        File file = new File(path);

        if (file.exists()) {
            FileInputStream fis = null;
            try {
                // If opening fails, fis stays null and the close step below is skipped.
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            }
            // The whole image is decoded before the stream is closed, so the file can be released
            // right after.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An undecodable file ends the method with null here; the bundled asset is not tried
            // in this case.
            if (bitmap == null) {
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // toByteArray returns a copy of the encoded bytes, and the response reads from that
            // memory rather than from the file.
            byte[] bitmapByte =  baos.toByteArray();

            ByteArrayInputStream bis = new ByteArrayInputStream(bitmapByte);
            return new WebResourceResponse("text/html", "UTF-8", bis);
        }else{
            try {
                // Reached only when no saved file exists. The asset stream stays open inside the
                // returned response.
                InputStream is = MainActivity.mMainActivity.getAssets().open("www/img/img_start.png");
                return new WebResourceResponse("text/html", "utf-8", is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the Cordova web view with keepRunning true after the activity's own resume
        // handling in super.
        appView.handleResume(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view with keepRunning false, unlike the true passed on resume.
        appView.handlePause(false);
    }

    @Override
    public void onDestroy() {
        // YbUtils is told the device is no longer ready before super.onDestroy lets Cordova tear
        // down its web view and plugins.
        if(null != mYbUtils){
            mYbUtils.setDeviceUnReady();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // CordovaActivity routes the result to the plugin that started the activity, so this
        // override adds nothing beyond forwarding.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code stands for one permission group and must match the code used when that
        // permission is requested. The contacts, location and camera codes accept one or two
        // results. With two results, both must be granted to report 1; anything else, including
        // the empty results of an interrupted request, reports 0 and offers the settings dialog.
        if (requestCode == Utils.REQUEST_EXTERNAL_STORAGE) {
            // Storage checks only the first result. A grant starts the APK download in YbUtils; a
            // refusal or an empty array reports no value and only offers the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mYbUtils.startDownloadApk();
            }else{
                String msg = "更新并下载最新版本需要访问“外部存储”，请到 “应用信息 -> 权限” 中授予！";
                openAppDetails(msg);
            }
            // Every branch returns after handling, so a request code matching none of the four
            // gets only the handling done by super.
            return;
        }else if(requestCode == Utils.REQUEST_CONTACTS){
            // For example, results {GRANTED, DENIED} report 0 and show the dialog, while a single
            // {GRANTED} reports 1 and shows nothing.
            if(grantResults.length == 2){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    mYbUtils.updateAccessContactsPermissionResult(1);
                }else{
                    mYbUtils.updateAccessContactsPermissionResult(0);
                    String msg = "订单进件需要访问“联系人”，请到 “应用信息 -> 权限” 中授予！";
                    openAppDetails(msg);
                }
            }else{
                // Covers one result and the empty array; the length test keeps an empty array from
                // being indexed and counts it as a refusal.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mYbUtils.updateAccessContactsPermissionResult(1);
                }else{
                    mYbUtils.updateAccessContactsPermissionResult(0);
                    String msg = "订单进件需要访问“联系人”，请到 “应用信息 -> 权限” 中授予！";
                    openAppDetails(msg);
                }
            }
            return;
        }else if(requestCode == Utils.REQUEST_LBS){
            if(grantResults.length == 2){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    mYbUtils.updateAccessLbsPermissionResult(1);
                }else{
                    mYbUtils.updateAccessLbsPermissionResult(0);
                    String msg = "订单进件需要访问“位置信息”，请到 “应用信息 -> 权限” 中授予！";
                    openAppDetails(msg);
                }
            }else{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mYbUtils.updateAccessLbsPermissionResult(1);
                }else{
                    mYbUtils.updateAccessLbsPermissionResult(0);
                    String msg = "订单进件需要访问“位置信息”，请到 “应用信息 -> 权限” 中授予！";
                    openAppDetails(msg);
                }
            }
            return;
        }else if(requestCode == Utils.REQUEST_CAMERA){
            if(grantResults.length == 2){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    mYbUtils.updateAccessCameraPermissionResult(1);
                }else{
                    mYbUtils.updateAccessCameraPermissionResult(0);
                    String msg = "拍照或扫码需要访问“相机”，请到 “应用信息 -> 权限” 中授予！";
                    openAppDetails(msg);
                }
            }else{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mYbUtils.updateAccessCameraPermissionResult(1);
                }else{
                    mYbUtils.updateAccessCameraPermissionResult(0);
                    String msg = "拍照或扫码需要访问“相机”，请到 “应用信息 -> 权限” 中授予！";
                    openAppDetails(msg);
                }
            }
            return;
        }
    }

    /**
     * Creates the SDK API object with Constants.APP_ID, registers the app, then registers a
     * receiver for the ACTION_REFRESH_WXAPP broadcast. Since onReceive reuses the api field, the
     * field is assigned first, before the receiver can fire.
     */
    private void regToWx() {

        // IWXAPI 是第三方app和微信通信的openApi接口
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);

        // 将该app注册到微信
        api.registerApp(Constants.APP_ID);

        // 监听微信启动广播，重新注册到微信
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                api.registerApp(Constants.APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Shows msg with two buttons. The positive one opens the system's application details screen
     * for this package, built from package: plus getPackageName(). Cancel passes a null listener,
     * so it only closes the dialog.
     */
    private void openAppDetails(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // NEW_TASK starts settings in its own task; NO_HISTORY and EXCLUDE_FROM_RECENTS
                // keep that screen out of the back stack and the recent-apps list once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Entry point for the YbUtils object. Copying mFailedUrl covers a load failure that happened
     * before this call; passing null clears the field, and the null checks elsewhere then skip it.
     */
    public void setYbUtils(YbUtils ybUtils) {
        mYbUtils = ybUtils;
        if(null != mYbUtils){
            mYbUtils.failedUrl = this.mFailedUrl;
        }
    }

    /**
     * Every call replaces the configuration with the values from setToDefaults, which include a
     * font scale of 1, so text drawn from these resources ignores the system font size setting.
     * Since it runs on each lookup, any configuration applied elsewhere is overwritten the next
     * time resources are fetched.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration c = new Configuration();
        c.setToDefaults();
        resources.updateConfiguration(c,resources.getDisplayMetrics());
        return resources;
    }
}
