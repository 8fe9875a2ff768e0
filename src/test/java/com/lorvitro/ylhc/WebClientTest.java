/*
 * Checks the main WebView client. Cordova scripts and the start image are served from local files,
 * other site requests go on to the WebView, and other hosts are blocked. A load error switches to
 * a failure page and keeps the failed URL for getLoadErrorUrl.
 */
package com.lorvitro.ylhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.AppHost;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    private static final String SITE = "https://www.stocktrade.example/";

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one string.
     */
    private static String text(WebResourceResponse response) {
        return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void servesScriptsAndStartImageFromAssetsAndPassesTheRestToCordova() throws Exception {
        MainActivity activity = AppHost.start();
        WebView webView = AppHost.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Scripts under the site's android/ path come from the app's assets with a JavaScript MIME
        // type, and the checked text tells which file was served.
        WebResourceResponse cordova = client.shouldInterceptRequest(webView, SITE + "android/cordova.js");
        assertEquals("application/x-javascript", cordova.getMimeType());
        assertTrue(text(cordova).contains("PLATFORM_VERSION_BUILD_LABEL = '8.1.0'"));
        WebResourceResponse plugins = client.shouldInterceptRequest(webView, SITE + "android/cordova_plugins.js");
        assertEquals("application/x-javascript", plugins.getMimeType());
        assertTrue(text(plugins).contains("plugins/cordova-plugin-ybutils/www/ybUtils.js"));
        WebResourceResponse ybUtils = client.shouldInterceptRequest(webView,
                SITE + "android/plugins/cordova-plugin-ybutils/www/ybUtils.js");
        assertEquals("application/x-javascript", ybUtils.getMimeType());
        assertTrue(text(ybUtils).contains("'YbUtils', action"));

        // No img_start.png in the files dir: the asset.
        Bitmap asset = BitmapFactory.decodeStream(client.shouldInterceptRequest(webView, SITE + "img/img_start.png").getData());
        // 96 is the bundled asset's width, against 40 for the file written below.
        assertEquals(96, asset.getWidth());

        // A site page goes on to the WebView; another host is blocked by Cordova's whitelist.
        assertNull(client.shouldInterceptRequest(webView, SITE + "js/app.js"));
        // Cordova's whitelist answers with a response whose data is null instead of letting the
        // request through.
        assertNull(client.shouldInterceptRequest(webView, "http://elsewhere.example/x.js").getData());

        // With a PNG in the files dir, that one.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img_start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        webView = AppHost.webView(AppHost.start());
        client = shadowOf(webView).getWebViewClient();
        // Each request reads the whole image, as the WebView does.
        for (int request = 0; request < 2; request++) {
            // Asked twice, and the second request must still yield the whole 40-pixel image.
            InputStream image = client.shouldInterceptRequest(webView, SITE + "img_start.png").getData();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            for (int b; (b = image.read()) != -1; ) {
                png.write(b);
            }
            assertEquals(40, BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()).getWidth());
        }

        // A saved file that does not decode (null, as on a device): the asset.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a png".getBytes());
        }
        webView = AppHost.webView(AppHost.start());
        InputStream image = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, SITE + "img_start.png").getData();
        // 96 again, so the bundled asset was served.
        assertEquals(96, BitmapFactory.decodeStream(image).getWidth());
    }

    @Test
    public void loadFailureShowsFailurePageAndKeepsUrlForReload() throws Exception {
        // A separate activity that has seen no error.
        MainActivity fresh = AppHost.start();
        AppHost.Call none = AppHost.exec(fresh, "getLoadErrorUrl");
        // Before any load error, the action answers ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), none.status());

        MainActivity activity = AppHost.start();
        WebView webView = AppHost.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Error -2 arrives with the failing URL, and the client loads the bundled failure page
        // instead.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", SITE + "trade");
        assertEquals("file:///android_asset/www/load_failed.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());
        // YbUtils is created here, after the failure.
        assertEquals(SITE + "trade", AppHost.exec(activity, "getLoadErrorUrl").message());

        // A failing URL ending in #reload shows the check-network toast, and that URL becomes the
        // stored one.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", SITE + "trade#reload");
        assertEquals(activity.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(SITE + "trade#reload", AppHost.exec(activity, "getLoadErrorUrl").message());
    }
}
