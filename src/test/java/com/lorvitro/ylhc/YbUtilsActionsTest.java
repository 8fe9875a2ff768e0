/*
 * Calls YbUtils actions through AppHost as the page would and checks their answers: clipboard, the
 * device-ready flag, exit, screen size, opening URLs, network state, device info, and permission
 * checks and requests. Requests stay open with NO_RESULT until the permission answer arrives, then
 * send "1" when all were granted and "0" otherwise.
 */
package com.lorvitro.ylhc;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.lorvitro.checkversion.Utils;

import org.apache.cordova.AppHost;
import org.apache.cordova.PluginResult;
import org.apache.cordova.ybutils.YbUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YbUtilsActionsTest {
    /**
     * Status ordinals, as Call.status() returns them.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int NO_RESULT = PluginResult.Status.NO_RESULT.ordinal();

    @Test
    public void copyTextPutsItsArgumentOnTheClipboard() throws Exception {
        MainActivity activity = AppHost.start();
        // The single argument is copied as given, spaces included.
        assertEquals(OK, AppHost.exec(activity, "copyText", "6 0 0 5 1 9").status());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6 0 0 5 1 9", clipboard.getText().toString());
        // Without an argument, no result is sent at all.
        assertTrue(AppHost.exec(activity, "copyText").results.isEmpty());
    }

    @Test
    public void deviceReadyUntilDestroyAndExitAppFinishes() throws Exception {
        // Kept as a controller so the same activity can be destroyed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.exec(controller.get(), "deviceReady");
        // The flag is static, so it is shared by all instances, and destroying the activity clears
        // it.
        assertTrue(YbUtils.mIsDeviceReady);
        controller.destroy();
        assertFalse(YbUtils.mIsDeviceReady);

        MainActivity activity = AppHost.start();
        // exitApp finishes the activity that called it.
        AppHost.exec(activity, "exitApp");
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenActionsAnswerTheDisplay() throws Exception {
        MainActivity activity = AppHost.start();
        // At xhdpi, density 2.0, 360 by 640 dp become 720 by 1280 pixels.
        assertEquals("720", AppHost.exec(activity, "getScreenWidth").message());
        assertEquals("1280", AppHost.exec(activity, "getScreenHeight").message());
        assertEquals("2.0", AppHost.exec(activity, "getScreenDensity").message());
    }

    @Test
    public void startActionViewOpensItsUrl() throws Exception {
        MainActivity activity = AppHost.start();
        // The URL is the first argument, and OK comes back once the view intent is started.
        assertEquals(OK, AppHost.exec(activity, "startActionView", "http://www.stocktrade.example/help").status());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.stocktrade.example/help", view.getDataString());
        // With no URL, the action answers ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), AppHost.exec(activity, "startActionView").status());
    }

    @Test
    public void isNetworkAvailableFollowsTheActiveNetwork() throws Exception {
        MainActivity activity = AppHost.start();
        assertEquals("true", AppHost.exec(activity, "isNetworkAvailable").message());
        // With no active network, the action answers false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("false", AppHost.exec(activity, "isNetworkAvailable").message());
    }

    @Test
    public void getSystemInfoAnswersTheDeviceFields() throws Exception {
        // One comma-separated list of name=value pairs, starting with osMac.
        String info = AppHost.exec(AppHost.start(), "getSystemInfo").message();
        assertTrue(info, info.startsWith("osMac="));
        assertTrue(info, info.contains(",osAndroidId="));
        assertTrue(info, info.contains(",osModel=" + Build.MODEL + ","));
        // 35 is the SDK level the test runs at.
        assertTrue(info, info.contains(",osVersionSDKInt=35,"));
        // The user name and Java version are those of the JVM running the test.
        assertTrue(info, info.contains(",osUserName=" + System.getProperty("user.name") + ","));
        assertTrue(info, info.contains(",osJavaVersion=" + System.getProperty("java.version") + ","));
    }

    @Test
    public void checkPermissionActionsAnswerGrantedOrDenied() throws Exception {
        MainActivity activity = AppHost.start();
        String[] actions = {"checkLbsFinePermission", "checkLbsCoarsePermission", "checkWriteContactsPermission",
                "checkReadContactsPermission", "checkCameraPermission"};
        String[] permissions = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, WRITE_CONTACTS, READ_CONTACTS, CAMERA};
        // Each action is checked before and after granting only its own permission, so earlier
        // grants do not affect later actions.
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], "DENIED", AppHost.exec(activity, actions[i]).message());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
            assertEquals(actions[i], "GRANTED", AppHost.exec(activity, actions[i]).message());
        }
    }

    /** Requests the action's permissions and answers them; returns what reaches the page. */
    private static AppHost.Call access(MainActivity activity, String action, int requestCode, String[] permissions,
                                       int... results) throws Exception {
        // The call stays open with NO_RESULT until answerPermissions delivers the system's answer.
        AppHost.Call call = AppHost.exec(activity, action);
        assertEquals(NO_RESULT, call.status());
        // Also checks that the request used this request code and permission list.
        AppHost.answerPermissions(activity, requestCode, permissions, results);
        return call;
    }

    @Test
    public void accessPermissionActionsAnswerOneWhenAllAreGranted() throws Exception {
        MainActivity activity = AppHost.start();
        String[] contacts = {READ_CONTACTS, WRITE_CONTACTS};
        // Both granted gives "1" and no dialog.
        assertEquals("1", access(activity, "accessContactsPermission", Utils.REQUEST_CONTACTS, contacts, PERMISSION_GRANTED, PERMISSION_GRANTED).message());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String[] lbs = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        // Coarse granted but fine denied gives "0" and shows a dialog, since any denial counts.
        assertEquals("0", access(activity, "accessLbsPermission", Utils.REQUEST_LBS, lbs, PERMISSION_GRANTED, PERMISSION_DENIED).message());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        String[] camera = {CAMERA};
        assertEquals("1", access(activity, "accessCameraPermission", Utils.REQUEST_CAMERA, camera, PERMISSION_GRANTED).message());
        // The same camera request, denied this time, answers "0".
        assertEquals("0", access(activity, "accessCameraPermission", Utils.REQUEST_CAMERA, camera, PERMISSION_DENIED).message());

        // A request made while another is open is cancelled with empty results.
        AppHost.exec(activity, "accessCameraPermission");
        // The location call is answered at once, without answerPermissions.
        assertEquals("0", AppHost.exec(activity, "accessLbsPermission").message());
    }
}
