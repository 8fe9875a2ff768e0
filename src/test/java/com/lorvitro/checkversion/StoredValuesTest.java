/*
 * Checks the stored-value helpers: login data and other keys in shared preferences, manifest
 * meta-data lookups with and without a default, and the server URLs.
 */
package com.lorvitro.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.apache.cordova.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest {

    @Test
    public void preferencesKeepLoginDataStringsAndBooleans() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesUtil.saveUserInfo(context, "13800000000", "mima123", "S1");
        // Saving a new session replaces the id stored by saveUserInfo, so S2 is read back.
        PreferencesUtil.saveUserSession(context, "S2");
        assertEquals("13800000000", PreferencesUtil.getUserName(context));
        assertEquals("mima123", PreferencesUtil.getUserPassword(context));
        assertEquals("S2", PreferencesUtil.getJsessionId(context));

        Utils.putPreferenceValue(context, "push_id", "p1");
        Utils.putPreferenceValue(context, "push_on", false);
        assertEquals("p1", Utils.getPreferenceValue(context, "push_id"));
        assertFalse(Utils.getPreferenceValue(context, "push_on", true));
        // A missing key reads as an empty string, or as the given default for booleans.
        assertEquals("", Utils.getPreferenceValue(context, "never_set"));
        assertTrue(Utils.getPreferenceValue(context, "never_set", true));
    }

    @Test
    public void metaDataFromTheManifestAndServerUrls() {
        AppHost.start();
        assertEquals("official", Utils.getMetaDataValue("YLHC_CHANNEL"));
        try {
            // Without a default, a key absent from the manifest throws a RuntimeException whose
            // message names the key in quotes.
            Utils.getMetaDataValue("NOT_IN_MANIFEST");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("'NOT_IN_MANIFEST'"));
        }
        assertEquals("none", Utils.getMetaDataValue("NOT_IN_MANIFEST", "none"));
        // Both URLs are on the same server, and the package URL ends in the APK_NAME file name.
        assertEquals("https://www.stocktrade.example/app/android/ylhc.apk", HttpAddressUtil.getDownloadAPKUrl());
        assertEquals("https://www.stocktrade.example/loginAuth", HttpAddressUtil.getLoginUrl());
    }
}
