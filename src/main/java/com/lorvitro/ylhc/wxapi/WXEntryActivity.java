/*
 * Receives WeChat's callback intent and lets the WeChat API turn it into a response. Login results
 * go on to the main activity's YbUtils, which answers the page's waiting wxLogin call with the
 * code or the error code.
 */
package com.lorvitro.ylhc.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lorvitro.ylhc.Constants;
import com.lorvitro.ylhc.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录结果的回调界面，把结果交给YbUtils后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        api.handleIntent(getIntent(), this);
        // Finishes right after handling, so the screen WeChat starts never stays visible.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only login responses go on; other response types are dropped here.
        if(resp instanceof SendAuth.Resp){
            MainActivity.mMainActivity.mYbUtils.updateWxLoginCode(((SendAuth.Resp) resp).code, resp.errCode);
        }
    }
}
