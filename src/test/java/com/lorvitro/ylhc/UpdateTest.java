/*
 * Runs the updateVersion action against a local HTTP server and checks which outcomes reach the
 * package installer. Each download is saved to Utils.getSaveAPKPath(), and the test fakes the
 * package info a device would parse from that file. Signatures matching the app's let the
 * installer intent through. A different set, a failed request or cancelUpdate start no installer,
 * and the set and cancel cases leave no file. getDownloadProgress reports the bytes received, or
 * -1.
 */
package com.lorvitro.ylhc;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.lorvitro.checkversion.Utils;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.AppHost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Listed in the order the update code requests them, because answerPermissions compares the
     * arrays exactly.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Together with release, lets the slow download hold back its second half until the test has
     * cancelled, and tells the test when the first half is out.
     */
    private final CountDownLatch firstHalfSent = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port; updateVersion reads it back from server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ylhc.apk", exchange -> {
            // These 4096 zero bytes are what getDownloadProgress later reports as 4096.
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        server.createContext("/slow.apk", exchange -> {
            // Declares 8192 bytes but stops after 4096 until released, for at most 10 seconds, so
            // a cancel can land mid-download.
            exchange.sendResponseHeaders(200, 8192);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[4096]);
            body.flush();
            firstHalfSent.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
                body.write(new byte[4096]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        activity = AppHost.start();
        // Gives the installed app a signature for the update code to compare with the downloaded
        // archive's.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
    }

    @After
    public void tearDown() {
        // Releases a slow handler that may still be waiting, so its thread is not left blocked.
        release.countDown();
        server.stop(0);
    }

    /** The package info that a device would parse from the downloaded file. */
    private void downloadedPackage(String... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.signatures = new Signature[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            info.signatures[i] = new Signature(signatures[i]);
        }
        // Registered under the save path, so the update code finds these signatures when it
        // inspects the downloaded file.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(Utils.getSaveAPKPath(), info);
    }

    private void updateVersion(String path) throws Exception {
        JSONObject arg = new JSONObject().put("updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + path)
                .put("updateType", 1);
        // The action answers at once with an empty message while the download goes on
        // asynchronously.
        assertEquals("", AppHost.exec(activity, "updateVersion", arg.toString()).message());
    }

    /** Asks for storage access, as a first updateVersion does, and answers as the user would. */
    private void updateVersionAskingStorage(String path, int grant) throws Exception {
        updateVersion(path);
        if (grant == PERMISSION_GRANTED) {
            // Granted in the app as well, so later permission checks see the user's answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        AppHost.answerPermissions(activity, Utils.REQUEST_EXTERNAL_STORAGE, STORAGE, grant, grant);
    }

    /** Runs the main looper until a new download's progress dialog is gone. */
    private void awaitDownload(Dialog before) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper so posted download
        // callbacks run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Skipping the dialog passed in keeps an earlier download's dismissed dialog from
            // ending the wait.
            if (dialog != before && dialog instanceof ProgressDialog && !dialog.isShowing()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("download did not end");
    }

    private String progress() throws Exception {
        return AppHost.exec(activity, "getDownloadProgress").message();
    }

    @Test
    public void updateVersionDownloadsAndHandsSignedApkToInstaller() throws Exception {
        downloadedPackage("0a0b0c");
        updateVersionAskingStorage("/ylhc.apk", PERMISSION_GRANTED);
        awaitDownload(null);
        // Progress equals the 4096 bytes the server sent.
        assertEquals("4096", progress());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI from the app's provider authority, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.lorvitro.ylhc.provider", install.getData().getAuthority());
        assertTrue(new File(Utils.getSaveAPKPath()).exists());
    }

    @Test
    public void aDenialOtherSignaturesAFailedDownloadAndCancelReachNoInstaller() throws Exception {
        updateVersionAskingStorage("/ylhc.apk", PERMISSION_DENIED);
        // Denying storage shows a dialog whose positive button opens the app's system settings
        // page.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorvitro.ylhc", settings.getDataString());
        // Granted now, so the next updateVersion starts a download without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        // One matching and one extra signature are still rejected: progress is -1 and the saved
        // file is removed.
        downloadedPackage("0a0b0c", "ffff");
        updateVersion("/ylhc.apk");
        awaitDownload(dialog);
        assertEquals("-1", progress());
        assertFalse(new File(Utils.getSaveAPKPath()).exists());

        activity = AppHost.start();
        Dialog before = ShadowDialog.getLatestDialog();
        // No server context matches this path, so the server answers 404 and progress is -1.
        updateVersion("/missing.apk");
        awaitDownload(before);
        assertEquals("-1", progress());

        activity = AppHost.start();
        downloadedPackage("0a0b0c");
        updateVersion("/slow.apk");
        assertTrue(firstHalfSent.await(10, TimeUnit.SECONDS));
        // Cancelled after the first half has arrived and before the rest is released.
        AppHost.exec(activity, "cancelUpdate");
        release.countDown();
        // About one second of looper idling lets any late download callback run before checking
        // that nothing was installed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(Utils.getSaveAPKPath()).exists());
    }
}
