/*
 * Enum with three constants: LOGIN, SHARE and SHARE_IMAGE.
 */
package com.selvodex.pwsdk.util;

public enum PW_FBActionType {
    LOGIN, SHARE, SHARE_IMAGE
}
