package com.selvodex.pwsdk.util;

/**
 * The logged-in user, as the server's "c" object gives it.
 */
public class PW_UserInfo {
    public String user_id;
    public String token;
    public String game_pack_id;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }
}
