/*
 * Callback with a single method, logoutSuccess, that takes no data.
 */
package com.selvodex.pwsdk.login;

public interface PW_LogoutInterface {
    void logoutSuccess();
}
