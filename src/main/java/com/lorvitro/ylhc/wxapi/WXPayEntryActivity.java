/*
 * Reuses the login activity's intent handling but forwards every response's error code as the
 * payment result.
 */
package com.lorvitro.ylhc.wxapi;

import com.lorvitro.ylhc.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付结果的回调界面，把结果交给YbUtils后关闭
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        MainActivity.mMainActivity.mYbUtils.updateWXPayResult(resp.errCode);
    }
}
