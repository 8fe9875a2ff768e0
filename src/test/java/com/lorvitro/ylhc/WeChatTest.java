/*
 * Checks that wxLogin and wxPayReq stay open until a WeChat response arrives through the entry
 * activities. They then answer OK, with the code for a login, or ERROR with the error code as
 * text.
 */
package com.lorvitro.ylhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvitro.ylhc.wxapi.WXEntryActivity;
import com.lorvitro.ylhc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.AppHost;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat is not here: the tests hand its responses to the entry activities that it would start. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Ordinals, because Call.status() returns the result's status as an int.
     */
    private static final int NO_RESULT = PluginResult.Status.NO_RESULT.ordinal();
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    @Test
    public void wxLoginAnswersWithTheCodeFromWXEntryActivity() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.Call login = AppHost.exec(activity, "wxLogin");
        // NO_RESULT means the call is kept open, waiting for WeChat.
        assertEquals(NO_RESULT, login.status());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        // setup() runs onCreate, which handles the activity's own intent and finishes; onResp is
        // then called directly, with errCode still 0.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals(OK, login.status());
        assertEquals("c0de", login.message());

        AppHost.Call cancelled = AppHost.exec(activity, "wxLogin");
        // The same response with the user-cancel code: the login code is not sent, and ERROR
        // carries -2, the code's value as text.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals(ERROR, cancelled.status());
        assertEquals("-2", cancelled.message());
    }

    @Test
    public void wxPayReqAnswersWithTheResultFromWXPayEntryActivity() throws Exception {
        MainActivity activity = AppHost.start();
        // A pay order as a JSON object, passed as the action's single argument.
        JSONObject order = new JSONObject().put("appId", Constants.APP_ID).put("mchid", "1900000109")
                .put("prepay_id", "wx201410272009395522657a690389285100").put("nonce_str", "5K8264ILTKCH16CQ")
                .put("timestamp", "1414561699").put("signature", "C380BEC2BFD727A4B6845133519F3AD6");
        AppHost.Call pay = AppHost.exec(activity, "wxPayReq", order.toString());
        assertTrue(pay.handled);
        assertEquals(NO_RESULT, pay.status());
        // Starting a payment shows a toast with the activity_name string.
        assertEquals(activity.getString(R.string.activity_name), ShadowToast.getTextOfLatestToast());
        PayResp resp = new PayResp();
        // errCode 0 means success and answers OK.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        assertEquals(OK, pay.status());

        AppHost.Call failed = AppHost.exec(activity, "wxPayReq", order.toString());
        resp.errCode = PayResp.ErrCode.ERR_COMM;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        assertEquals(ERROR, failed.status());
        // ERR_COMM arrives as its value, -1, in text.
        assertEquals("-1", failed.message());

        // An argument that is not a JSON order object makes execute return false.
        assertFalse(AppHost.exec(activity, "wxPayReq", "not an order").handled);
    }
}
