/*
 * Handles account creation and sign-in with email and password, a Facebook access token or a
 * Google ID token. Each path builds a JSON form and passes it to checkSessionsThenLogin. When
 * local sessions with no owner exist, that method first asks whether to keep them.
 * submitCredentials then picks the endpoint by which token key the form holds, and postToServer
 * adds the shared fields and sends it. On success the new account either takes over the guest
 * sessions or has them deleted, is selected, and the activity closes.
 */
package com.velrazo.croberts.mantis.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.activity.BaseActivity;
import app.training.Account;
import app.training.AccountLibrary;
import app.training.DatabaseHelper;
import app.training.Session;
import app.ui.MessageDialog;
import app.util.DebugLog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "SignupActivity";
    /**
     * Starts false, but onCreate calls toggleSignInMode once, so the screen opens in sign-in mode.
     */
    private boolean isSignInMode = false;
    /**
     * Set by the choice in checkSessionsThenLogin and read in onLoginSuccess; it stays false when
     * there were no unsaved sessions, so those guest sessions get deleted on success.
     */
    private boolean syncLocalSessions = false;
    private View loadingView;
    private TextView emailInput, usernameInput, passwordInput, confirmPasswordInput;
    private Button submitButton;
    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions gsOptions;
    /**
     * Of these four ids only googleClientIdThree is used, as the ID-token client id in
     * setupGoogleSignIn.
     */
    private String googleClientIdOne = "YOUR_GOOGLE_CLIENT_ID_1";
    private String googleClientIdTwo = "YOUR_GOOGLE_CLIENT_ID_2";
    private String googleClientIdThree = "YOUR_GOOGLE_CLIENT_ID_3";
    private String googleClientIdFour = "YOUR_GOOGLE_CLIENT_ID_4";

    private CallbackManager facebookCallbackManager;
    private LoginManager facebookLoginManager;
    /**
     * Must be registered through registerForActivityResult before the activity starts, which is
     * why setupGoogleSignIn runs from onCreate.
     */
    private ActivityResultLauncher<Intent> googleSignInLauncher;

    /**
     * A single UPDATE gives every session row whose user_pk is NULL or 0 to the signed-in account.
     */
    private void assignSessionsToUser(Account account) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_pk", account.getUserPk());
        db.update("sessions", values, "(user_pk IS NULL OR user_pk=0)", null);
    }

    private ActivityResultLauncher<Intent> registerGoogleSignInLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Task<GoogleSignInAccount> gsTask = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    handleGoogleSignInResult(gsTask);
                }
            });
    }

    /**
     * Only rows with user_pk = 0 match; SQL equality never matches NULL, so rows with a NULL owner
     * are not counted.
     */
    private int countUnsavedSessions() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("sessions", new String[]{"id"}, "user_pk = 0", null, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which leads to
            // the catch block and the generic error dialog.
            GoogleSignInAccount account = (GoogleSignInAccount) completedTask.getResult(ApiException.class);
            if (account != null) {
                JSONObject form = new JSONObject();
                try {
                    form.put("token_id", account.getIdToken());
                } catch (JSONException e) {
                    DebugLog.logError(logTag, "" + e, e);
                }
                checkSessionsThenLogin(form);
                // The token is already in the form by this point, so the Google client is signed
                // out right after the login flow starts.
                googleSignInClient.signOut();
            }
        } catch (ApiException e) {
            showError(getString(R.string.error), getString(R.string.api_error));
            Log.w("GOOGLE_LOGIN", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * The prompt appears only when countUnsavedSessions finds rows. The first runnable, paired
     * with the abandon label, discards them; the second, paired with save, keeps them for the new
     * account. Either way the same form is then submitted.
     */
    private void checkSessionsThenLogin(final JSONObject form) {
        if (countUnsavedSessions() > 0) {
            MessageDialog.show2(getLayoutInflater(), this,
                    getString(R.string.sync_up_query), null, getString(R.string.abandon_sessions), getString(R.string.save_to_account),
                    new Runnable() {
                        @Override
                        public void run() {
                            // A fresh uuid is made before posting because postToServer sends
                            // Account.getUserUuid with the form.
                            Account.createUserUuid();
                            syncLocalSessions = false;
                            submitCredentials(form);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            syncLocalSessions = true;
                            submitCredentials(form);
                        }
                    });
        } else {
            submitCredentials(form);
        }
    }

    private void submitCredentials(JSONObject form) {
        String endpoint;

        // The form's keys pick the route: Facebook and Google forms are posted as they are, and
        // the empty form from the submit button falls through to the text fields.
        if (form.has("user_access_token")) {
            // facebook login
            postToServer("login-with-facebook", form);
        } else if (form.has("token_id")) {
            // google login
            postToServer("login-with-google", form);
        } else {
            String title = null;
            String message = null;
            String email, username, password, confirmPassword;
            email = emailInput.getText().toString();
            username = usernameInput.getText().toString();
            password = passwordInput.getText().toString();
            // Sign-up checks run in order, and only the first failing one sets title and message.
            // For example, "abc12" fails the length check (5 < 6) even if the email is also bad.
            // The username space check below runs in both modes and overwrites any earlier
            // message.
            if (!isSignInMode) {
                // validate the sign-up form; sign-in forms skip these checks
                confirmPassword = confirmPasswordInput.getText().toString();
                endpoint = "create-user/";
                if (password.length() < 6) {
                    title = getString(R.string.check_password);
                    message = getString(R.string.password_too_short);
                } else if (!password.equals(confirmPassword)) {
                    title = getString(R.string.check_password);
                    message = getString(R.string.passwords_dont_match);
                }
                // make people use proper email addresses :/
                else if (email.contains(" ") || email.length() < 3 || !email.contains("@") || !email.contains(".")) {
                    title = getString(R.string.invalid_email);
                    message = getString(R.string.enter_valid_email);
                }
            } else {
                // In sign-in mode the email field is hidden and not checked, but its text is still
                // put into the form.
                endpoint = "verify/";
            }
            // never allow spaces in the username
            if (username.contains(" ")) {
                title = getString(R.string.username_not_valid);
                message = getString(R.string.no_spaces_in_username);
            }
            if (title != null && message != null) {
                showError(title, message);
            } else {
                // A new form replaces the empty one that was passed in, so only email, username
                // and password are sent, plus what postToServer adds.
                form = new JSONObject();
                try {
                    form.put("email", email);
                    form.put("username", username);
                    form.put("password", password);
                } catch (JSONException e) {
                    DebugLog.logError(logTag, "" + e, e);
                }
                postToServer(endpoint, form);
            }
        }
    }

    private void loginWithFacebook() {
        // The login result does not come back here; it arrives through facebookCallbackManager,
        // which onActivityResult feeds.
        List<String> permissionNeeds = Arrays.asList("email");
        facebookLoginManager.logInWithReadPermissions(this, permissionNeeds);
    }

    private void loginWithGoogle() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    private void openPrivacyPolicy() {
        Intent i = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(i);
    }

    private void openResetPassword() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/reset/"));
        startActivity(i);
    }

    private void skipSignup() {
        onBackPressed();
    }

    private void submitForm() {
        // With no token keys, the empty form takes the text-field path in submitCredentials.
        JSONObject form = new JSONObject();
        checkSessionsThenLogin(form);
    }

    private void toggleSignInMode() {
        // Flips the mode rather than setting it. Sign-in hides email and confirm password and lets
        // the username field take an email too.
        isSignInMode = !isSignInMode;
        if (isSignInMode) {
            submitButton.setText(R.string.signin);
            usernameInput.setHint(R.string.usernameoremail);
            confirmPasswordInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
        } else {
            submitButton.setText(R.string.signup);
            usernameInput.setHint(R.string.username);
            confirmPasswordInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.VISIBLE);
        }
    }

    private void setupFacebookLogin(Button facebookLoginButton) {
        // Initialize Facebook SDK.
        facebookCallbackManager = CallbackManager.Factory.create();

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        facebookLoginManager = LoginManager.getInstance();
        facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback() {
            @Override
            public void onCancel() {
                DebugLog.logInfo(logTag, "onCancel");
            }

            @Override
            public void onSuccess(Object result) {
                LoginResult loginResult = (LoginResult)result;
                JSONObject form = new JSONObject();
                try {
                    // Stored under user_access_token, the key submitCredentials checks to choose
                    // the Facebook endpoint.
                    form.put("user_access_token", loginResult.getAccessToken().getToken());
                } catch (JSONException e) {
                    DebugLog.logError(logTag, "" + e, e);
                }
                checkSessionsThenLogin(form);
            }

            @Override
            public void onError(FacebookException error) {
                showError(getString(R.string.error), getString(R.string.api_error));
                DebugLog.logError(logTag, "" + error, error);
            }
        });

    }


    private void setupGoogleSignIn() {
        gsOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(googleClientIdThree)
                .requestId()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gsOptions);
        googleSignInLauncher = registerGoogleSignInLauncher();
    }

    /**
     * Every request gets the app's secret_key and the current user uuid, and the loading view
     * stays visible until a response or error clears it. A JSONException here is only logged, and
     * the request is still sent.
     */
    private void postToServer(String apiEndpoint, JSONObject form) {
        try {
            form.put("secret_key", "YOUR_SECRET_KEY");
            form.put("uuid", Account.getUserUuid());
        } catch (JSONException e) {
            DebugLog.logError(logTag, ""+e, e);
        }

        loadingView.setVisibility(View.VISIBLE);

        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // form response object
                boolean success = false;
                if (response.has("success")) {
                    // Success counts when the field is the string "true" or the boolean true; a
                    // missing key or any other value goes to the error branch.
                    if (response.optString("success").equals("true") || response.optBoolean("success")) {
                        success = true;
                    }
                }
                if (success) {
                    onLoginSuccess(response);
                } else {
                    String error = response.optString("error");
                    // Only this exact server message is swapped for a localized string; any other
                    // error text, even an empty one, is shown as it is.
                    if (error.equals("invalid email/username and password")) {
                        error = getString(R.string.invalid_email_password);
                        showError(getString(R.string.error), error);
                    } else {
                        showError(getString(R.string.error), error);
                    }
                }
            }
        };
        client.request(apiEndpoint, form);
    }

    public void onLoginSuccess(final JSONObject response) {
        // Posted to the UI thread because it hides the loading view, touches the database and
        // finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                Account a = AccountLibrary.getInstance().addAccountFromJson(response);
                if (syncLocalSessions) {
                    // The rows are reassigned first, and then the guest account's data is merged
                    // into the new account.
                    assignSessionsToUser(a);
                    Account guest = Account.loadOrCreateGuest();
                    a.mergeFrom(guest);
                } else {
                    // Abandoning, or having no unsaved sessions at all, deletes the guest
                    // account's sessions.
                    Session.deleteForUser(Account.loadOrCreateGuest());
                }
                AccountLibrary.getInstance().selectAccount(a);
                finish();
            }
        });

    }

    public void showError(final String title, final String message) {
        // Returns early once the activity is finishing, and otherwise hops to the UI thread,
        // because callers include the server callback.
        if (isFinishing()) {
            return;
        }
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                MessageDialog.show2(getLayoutInflater(),
                        activity, title, message, null, getString(R.string.okay), null, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Only the Facebook flow needs this forwarding; Google results come through the registered
        // launcher.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every button registered in onCreate is routed here by view id; ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.button_submit:
                submitForm();
                break;
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.button_facebook:
                loginWithFacebook();
                break;
            case R.id.button_google:
                loginWithGoogle();
                break;
            case R.id.button_skip:
                skipSignup();
                break;
            case R.id.button_reset:
                openResetPassword();
                break;
            case R.id.button_privacy:
                openPrivacyPolicy();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_signup);
        emailInput = findViewById(R.id.input_email);
        usernameInput = findViewById(R.id.input_username);
        passwordInput = findViewById(R.id.input_password);
        confirmPasswordInput = findViewById(R.id.input_password_confirm);
        submitButton = findViewById(R.id.button_submit);
        loadingView = findViewById(R.id.loadingView);

        final Button facebookLoginButton = findViewById(R.id.button_facebook);
        final SignInButton googleButton = findViewById(R.id.button_google);
        final ImageView backButton = findViewById(R.id.button_back);

        loadingView.setVisibility(View.GONE);

        // Each cosmetic step has its own try, so a failed icon or image load is only logged and
        // the rest of setup goes on.
        try {
            Drawable fbIcon = getResources().getDrawable(R.drawable.facebook_icon_32dp);
            facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(fbIcon, null, null, null);
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        }

        try {
            backButton.setImageResource(R.drawable.back_arrow_white);
            backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        }

        try {
            ImageView bgImage = findViewById(R.id.mantis_logo);
            bgImage.setImageResource(R.drawable.logo_background);
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        }

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        findViewById(R.id.button_skip).setOnClickListener(this);
        findViewById(R.id.button_reset).setOnClickListener(this);
        findViewById(R.id.button_privacy).setOnClickListener(this);

        TabLayout tabLayout = findViewById(R.id.sign_in_toggle_tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Flips the mode instead of reading which tab was chosen; with two tabs each
                // selection alternates.
                toggleSignInMode();
            }
        });

        // Moves the form from its default sign-up state into sign-in before the user sees it.
        toggleSignInMode();

        // Both login clients are set up at the end of onCreate, so the Google launcher is
        // registered before the activity starts.
        setupFacebookLogin(facebookLoginButton);
        setupGoogleSignIn();
    }
}
