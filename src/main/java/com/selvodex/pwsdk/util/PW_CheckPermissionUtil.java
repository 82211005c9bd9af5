/*
 * Empty class with no fields or methods to call.
 */
package com.selvodex.pwsdk.util;

public class PW_CheckPermissionUtil {
}
