package com.quararo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.app.constant.AppConst;
import com.quararo.tourism.checkout.WechatPayCheckerActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat SDK's pay result. When WeChat reports the payment done, the checker of the
 * flow that sent the request (AppConst.wechatPayState's source: "tourism" or "product") asks the
 * web service whether the payment arrived; any other result shows that paying failed.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConst.KVS.get(AppConst.WEIXIN_AK));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    // 类型 5 为支付的响应
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == 5) {
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, getResources().getString(R.string.paying_failed), Toast.LENGTH_SHORT).show();
            } else if ("tourism".equals(AppConst.wechatPayState.getSource())) {
                startActivity(new Intent(this, WechatPayCheckerActivity.class));
            } else if ("product".equals(AppConst.wechatPayState.getSource())) {
                startActivity(new Intent(this, com.quararo.checkout.WechatPayCheckerActivity.class));
            }
        }
        finish();
    }
}
