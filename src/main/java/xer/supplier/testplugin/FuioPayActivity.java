/*
 * Parses the order in the "data" extra into a pay model, asks FyDataManager for an order token,
 * and only after that request succeeds starts an ALL_PAY payment through FUPaySDK. The pay
 * callback packs result, message and orderId into one JSON string, logs it, returns it as the
 * RESULT_OK result and finishes. If the token request fails, no payment starts and the activity
 * stays open with no result set. The static instance field lets it be finished from outside.
 */
package xer.supplier.testplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fuiou.pay.sdk.FUPayCallBack;
import com.fuiou.pay.sdk.FUPayParamModel;
import com.fuiou.pay.sdk.FUPaySDK;
import com.fuiou.pay.sdk.FUPayType;

import xer.supplier.testplugin.http.FyDataManager;
import xer.supplier.testplugin.http.FyHttpStatus;
import xer.supplier.testplugin.http.FyOnDataListener;
import xer.supplier.testplugin.http.FyTokenRes;

/**
 * Opened by TestPlugin: pays the order in its "data" extra and returns the result as JSON in the
 * "response" extra.
 */
public class FuioPayActivity extends Activity {
    /**
     * The latest one created, which TestPlugin.testClose finishes.
     */
    public static FuioPayActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the token request starts, so testClose can finish this activity while that
        // request is still pending, as closeFinishesOpenPayActivity relies on.
        instance = this;
        final FUPayParamModel payModel = JSON.parseObject(getIntent().getStringExtra("data"), FUPayParamModel.class);

        final FUPayCallBack payCallBack = new FUPayCallBack() {
            @Override
            public void payResultCallBack(boolean result, String result_msg, String orderId) {
                JSONObject response = new JSONObject();
                response.put("result", result);
                response.put("message", result_msg);
                response.put("orderId", orderId);
                String json = response.toJSONString();
                FyLogUtils.d(json);
                // RESULT_OK is set for unpaid orders too; the caller tells paid from unpaid by the
                // "result" field of the JSON, not by the result code.
                setResult(RESULT_OK, new Intent().putExtra(TestPlugin.RESPONSE_TAG, json));
                finish();
            }
        };

        //请求token,请求成功后再发起支付
        FyDataManager.getInstance().doAllToken(payModel, new FyOnDataListener<FyTokenRes>() {
            @Override
            public void callBack(FyHttpStatus<FyTokenRes> status) {
                if (status.success) {
                    // A 200 reply that parsed to no object gives an empty token rather than null,
                    // and the payment still starts.
                    payModel.order_token = status.obj == null ? "" : status.obj.order_token;
                    // This runs on the main thread because FyDataManager posts its callback there;
                    // payModel was changed in place just above, so the SDK sees the token.
                    FUPaySDK.startPayType(FuioPayActivity.this, FUPayType.ALL_PAY, payModel, payCallBack);
                }
            }
        });
    }
}
