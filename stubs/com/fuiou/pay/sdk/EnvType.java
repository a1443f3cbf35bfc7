// Stand-in for the pay SDK, which no registry serves: the environments that the demo app chooses.
package com.fuiou.pay.sdk;

public enum EnvType {
    DEV, UAT, PRO
}
