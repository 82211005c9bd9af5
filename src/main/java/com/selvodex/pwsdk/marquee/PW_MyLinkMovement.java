/*
 * One shared LinkMovementMethod, created on first getInstance and adding nothing to its parent
 * class.
 */
package com.selvodex.pwsdk.marquee;

import android.text.method.LinkMovementMethod;

/**
 * Lets the notice's link take taps.
 */
public class PW_MyLinkMovement extends LinkMovementMethod {
    private static PW_MyLinkMovement sInstance;

    public static PW_MyLinkMovement getInstance() {
        if (sInstance == null) {
            sInstance = new PW_MyLinkMovement();
        }
        return sInstance;
    }
}
