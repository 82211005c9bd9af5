/*
 * Reset outcome callback; PW_ForgetPasswordActivity implements it for forgetPasswordAct.
 */
package com.selvodex.pwsdk.forget;

public interface PW_ForgetPWInterface {
    void resetPWSuccess();

    void resetPWFailure();
}
