/*
 * Payment callback with cancelPay and checkPay, each given a message.
 */
package com.selvodex.pwsdk.pay;

public interface PW_PayInterface {
    void cancelPay(String msg);

    void checkPay(String msg);
}
