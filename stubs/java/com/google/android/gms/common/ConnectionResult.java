// Stand-in for Google sign-in (play-services-auth), a sign-in service that is not rebuilt here:
// the members that MainActivity calls.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
