/*
 * Receives touch coordinates through touchMove and a boxed visibility through isMoveShow.
 */
package com.selvodex.pwsdk.floatview;

public interface PW_FloatOnTouchInterface {
    void touchMove(float touchX, float touchY);

    void isMoveShow(Integer visibility);
}
