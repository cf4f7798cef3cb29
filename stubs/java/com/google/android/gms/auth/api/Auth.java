// Stand-in for Google sign-in (play-services-auth), a sign-in service that is not rebuilt here:
// the members that MainActivity calls. The device's account picker is the host's: it answers the sign-in
// intent with the picked account in the extras named here, or with none when the user backs out.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        public static final String EXTRA_NAME = "name", EXTRA_EMAIL = "email", EXTRA_PHOTO = "photo";
        private Context context;

        // The signed-in account is remembered in the app's preferences, as the device would
        private SharedPreferences remembered(GoogleApiClient client) {
            if (client != null) context = client.getContext();
            return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            remembered(client);
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra(EXTRA_NAME) == null)
                return new GoogleSignInResult(null, new Status(12501));
            SharedPreferences.Editor editor = remembered(null).edit();
            for (String extra : new String[] {EXTRA_NAME, EXTRA_EMAIL, EXTRA_PHOTO}) {
                editor.putString(extra, data.getStringExtra(extra));
            }
            editor.apply();
            return silentSignIn(null).get();
        }

        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            SharedPreferences prefs = remembered(client);
            String name = prefs.getString(EXTRA_NAME, null), photo = prefs.getString(EXTRA_PHOTO, null);
            GoogleSignInAccount account = name == null ? null : new GoogleSignInAccount(name,
                    prefs.getString(EXTRA_EMAIL, null), photo == null ? null : Uri.parse(photo));
            return new OptionalPendingResult<>(
                    new GoogleSignInResult(account, new Status(account == null ? 4 : 0)));
        }

        public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
            remembered(client).edit().clear().apply();
            return new OptionalPendingResult<>(new Status(0));
        }

        public OptionalPendingResult<Status> revokeAccess(GoogleApiClient client) {
            return signOut(client);
        }
    }
}
