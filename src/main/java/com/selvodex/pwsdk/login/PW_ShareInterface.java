/*
 * Share outcome callback whose success and failure methods carry no data.
 */
package com.selvodex.pwsdk.login;

public interface PW_ShareInterface {
    void shareSuccess();

    void shareFail();
}
