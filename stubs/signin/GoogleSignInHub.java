package signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Stands in for Google's sign-in screen (the Play services activity that answers
 * GoogleSignInClient.getSignInIntent(); there are no Play services here): the result intent that
 * screen hands back for a chosen account, read by the real GoogleSignIn.getSignedInAccountFromIntent.
 * The account's ID token is an unsigned JWT naming the account (sub, email), which the backend
 * stand-in reads.
 */
public final class GoogleSignInHub {
    private GoogleSignInHub() {
    }

    /** RESULT_OK with this data: the user picked the account with this e-mail address. */
    public static Intent result(String email) {
        // Google gives each account its own subject id; here the subject is made from the
        // address's hash.
        String sub = String.valueOf(Math.abs(email.hashCode()));
        String claims;
        try {
            claims = new JSONObject().put("sub", sub).put("email", email).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String idToken = part("{\"alg\":\"none\"}") + "." + part(claims) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(sub, idToken, email, email, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, sub, new HashSet<Scope>());
        return new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
