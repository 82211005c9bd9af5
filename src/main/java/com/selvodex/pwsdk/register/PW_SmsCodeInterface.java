/*
 * Code-sending outcome callback; PW_RegisterActivity passes one to smsCodeAction.
 */
package com.selvodex.pwsdk.register;

public interface PW_SmsCodeInterface {
    void success();

    void fail(String msg);
}
