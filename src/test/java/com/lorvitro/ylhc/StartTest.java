/*
 * Starts the main activity and checks the first URL its WebView loads, the app fields appended to
 * the user agent, and that a larger system font scale is ignored.
 */
package com.lorvitro.ylhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensLaunchUrlWithExtendedUserAgent() {
        MainActivity activity = AppHost.start();
        WebView webView = AppHost.webView(activity);
        String userAgent = webView.getSettings().getUserAgentString();
        System.out.println("launch URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + userAgent);
        assertEquals("https://www.stocktrade.example/", shadowOf(webView).getLastLoadedUrl());
        // The suffix carries the platform, app name, channel, version code and version name, each
        // as a name/value pair after the stock user agent.
        assertTrue(userAgent, userAgent.endsWith(
                " platform/5 appName/ylhcAndroid channel/official versionCode/20002 version/2.0.2"));
    }

    @Test
    public void getResourcesKeepsFontScaleAtOne() {
        // Set before the activity starts, so its resources would otherwise be built with a 1.5
        // scale.
        RuntimeEnvironment.setFontScale(1.5f);
        MainActivity activity = AppHost.start();
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
    }
}
