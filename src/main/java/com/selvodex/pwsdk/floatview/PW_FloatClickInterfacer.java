/*
 * Single-method callback that receives a boolean through isClickAct.
 */
package com.selvodex.pwsdk.floatview;

public interface PW_FloatClickInterfacer {
    void isClickAct(boolean isClick);
}
