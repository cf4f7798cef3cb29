// Stand-in for Google sign-in (play-services-auth), a sign-in service that is not rebuilt here:
// the members that MainActivity calls.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    // The name of a status code
    public static String getStatusCodeString(int code) {
        switch (code) {
            case -1: return "SUCCESS_CACHE";
            case 0: return "SUCCESS";
            case 2: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3: return "SERVICE_DISABLED";
            case 4: return "SIGN_IN_REQUIRED";
            case 5: return "INVALID_ACCOUNT";
            case 6: return "RESOLUTION_REQUIRED";
            case 7: return "NETWORK_ERROR";
            case 8: return "INTERNAL_ERROR";
            case 10: return "DEVELOPER_ERROR";
            case 13: return "ERROR";
            case 14: return "INTERRUPTED";
            case 15: return "TIMEOUT";
            case 16: return "CANCELED";
            case 17: return "API_NOT_CONNECTED";
            case 18: return "DEAD_CLIENT";
            case 12500: return "SIGN_IN_FAILED";
            case 12501: return "SIGN_IN_CANCELLED";
            case 12502: return "SIGN_IN_CURRENTLY_IN_PROGRESS";
            default: return "unknown status code: " + code;
        }
    }
}
