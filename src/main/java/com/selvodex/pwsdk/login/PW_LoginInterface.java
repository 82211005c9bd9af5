/*
 * Login outcome callback: user info on success, a message on failure.
 */
package com.selvodex.pwsdk.login;

import com.selvodex.pwsdk.util.PW_UserInfo;

public interface PW_LoginInterface {
    void loginSuccess(PW_UserInfo userInfo);

    void loginFail(String msg);
}
