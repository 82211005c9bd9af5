// Stand-in for Google Play services' API exception: a failed call; its message starts with the
// status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
