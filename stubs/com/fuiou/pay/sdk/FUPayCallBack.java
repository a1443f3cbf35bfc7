// Stand-in for the pay SDK, which no registry serves: the result of a payment.
package com.fuiou.pay.sdk;

public interface FUPayCallBack {
    void payResultCallBack(boolean result, String result_msg, String orderId);
}
