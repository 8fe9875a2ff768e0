package org.apache.cordova;

import android.webkit.WebView;

import com.lorvitro.ylhc.MainActivity;

import org.robolectric.Robolectric;

/**
 * Starts MainActivity as Android starts the launcher, and reaches Cordova's protected parts.
 */
public class AppHost {

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static WebView webView(CordovaActivity activity) {
        return (WebView) activity.appView.getView();
    }
}
