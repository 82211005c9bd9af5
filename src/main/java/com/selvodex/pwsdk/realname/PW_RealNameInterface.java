/*
 * Send outcome callback: sendSuccess, or sendFailure with a message.
 */
package com.selvodex.pwsdk.realname;

public interface PW_RealNameInterface {
    void sendSuccess();

    void sendFailure(String msg);
}
