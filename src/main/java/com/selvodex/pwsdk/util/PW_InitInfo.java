package com.selvodex.pwsdk.util;

/**
 * The switches of the server's initialize reply.
 */
public class PW_InitInfo {
    public int open_register;
    public int open_tourist_login;
    public String marquee;
    public String marquee_url;
    public int open_fb_login;
    public int open_gg_login;
    public int open_float_view;
}
