/*
 * Callback for a bind attempt: confirmBind on success, cancelBind otherwise.
 */
package com.selvodex.pwsdk.bind;

public interface PW_TouristBindInterface {
    void confirmBind();

    void cancelBind();
}
