// Stand-in for Google sign-in (play-services-auth), a sign-in service that is not rebuilt here:
// the members that MainActivity calls.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String idToken;
    private final Uri photoUrl;

    public GoogleSignInAccount(String name, String email, Uri photoUrl) {
        this.photoUrl = photoUrl;
        // An unsigned token in the id token's form: header.payload. with the account's name and e-mail
        try {
            idToken = encode(new JSONObject().put("alg", "none")) + "."
                    + encode(new JSONObject().put("name", name).put("email", email)) + ".";
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
