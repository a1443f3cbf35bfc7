// Stand-in for the pay SDK, which no registry serves: the pay types that the demo app offers.
package com.fuiou.pay.sdk;

public enum FUPayType {
    ALL_PAY, UNPAY, CMB, ICBC, CCB, ABC, WX, ALIPAY, WX_MINI_PROGRAM, QUICK_PAY, INSTALL_PAY, BOC
}
