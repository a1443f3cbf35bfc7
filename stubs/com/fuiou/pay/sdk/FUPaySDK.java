// Stand-in for the pay SDK, which no registry serves. It takes no payment: every order it is given
// is answered as unpaid, with a message that names the pay type, amount and order token.
package com.fuiou.pay.sdk;

import android.app.Activity;

public class FUPaySDK {
    // The stand-in has one environment and opens neither WeChat nor a result page: these keep nothing.
    public static void setPayEnvType(EnvType type) {
    }

    public static void initWXApi(String appId) {
    }

    public static void setShowFUResultView(boolean show) {
    }

    public static void startPayType(Activity activity, FUPayType payType, FUPayParamModel model, FUPayCallBack callBack) {
        callBack.payResultCallBack(false, "unpaid: " + payType + " amt=" + model.orderAmt + " token=" + model.order_token, model.orderId);
    }
}
