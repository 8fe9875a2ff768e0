package org.apache.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.lorvitro.ylhc.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts MainActivity as Android starts the launcher, reaches Cordova's protected parts, and calls
 * YbUtils' actions as Cordova's bridge does.
 */
public class AppHost {

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static WebView webView(CordovaActivity activity) {
        return (WebView) activity.appView.getView();
    }

    /** Checks the activity's pending permission request and answers it as the system's dialog does. */
    public static void answerPermissions(Activity activity, int requestCode, String[] permissions, int... results) {
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The page's cordova.exec(…, "YbUtils", action, args), through the activity's plugin manager. */
    public static Call exec(CordovaActivity activity, String action, Object... args) throws JSONException {
        Call call = new Call(activity.appView);
        CordovaPlugin plugin = activity.appView.getPluginManager().getPlugin("YbUtils");
        call.handled = plugin.execute(action, new JSONArray(Arrays.asList(args)).toString(), call);
        return call;
    }

    /** The callback context that the bridge hands the plugin, keeping what reaches the page. */
    public static class Call extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();
        public boolean handled;

        Call(CordovaWebView webView) {
            super("YbUtils0", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            if (!isFinished()) {
                results.add(result);
            }
            super.sendPluginResult(result);
        }

        /** The status of the last result; NO_RESULT kept open while the callback waits. */
        public int status() {
            return results.get(results.size() - 1).getStatus();
        }

        public String message() {
            PluginResult result = results.get(results.size() - 1);
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        }
    }
}
