/*
 * Lets a non-guest user edit the current account's username, description, privacy and profile
 * picture. onCreate wires the views and a two-option privacy list, then fills the fields from the
 * cached account through refreshViews. It then fetches the account and calls refreshViews again on
 * the UI thread when the fetch succeeds. A new picture is picked by launching SelectPhotoActivity
 * for a result, and the bitmap comes back through that activity's static field rather than the
 * intent. Saving checks the username, writes the fields to the account, uploads any new picture
 * and calls updateAccount with the removal flag, while network errors arrive later as toasts.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.training.Account;
import app.ui.OptionAdapter;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.Utilities;

/**
 * Edit an account's username or profile picture
 */

public class ManageProfileActivity extends BaseActivity {
    /**
     * Request code for the photo picker; onActivityResult matches the literal 23426, so both
     * places must change together.
     */
    private final int requestCode = 23426;
    //logging
    private String logTag = ManageProfileActivity.class.getSimpleName();
    private ImageView profilePicture;
    private EditText usernameInput;
    private EditText descriptionInput;
    /**
     * Holds two options, public at index 0 and private at index 1; its selected index and the
     * privacy field are kept in step by onCreate, refreshViews and the click handler.
     */
    private OptionAdapter privacyAdapter = new OptionAdapter();
    private TextView removePictureButton;
    /**
     * Null until a photo comes back from the picker; when set, saveProfile uploads it.
     */
    private Bitmap newPicture;
    /**
     * Set by the remove button and reset to false when a new photo arrives; it is sent to
     * updateAccount on save.
     */
    private boolean pictureRemoved = false;
    /**
     * Starts as public and is set from the account in onCreate, then replaced when an option is
     * clicked.
     */
    private String privacy = "public";

    /**
     * Returns false without changing the account when the username is invalid: "ab" (length 2) and
     * "a b" (space) fail, while "abc" passes. Both account calls are asynchronous, so true only
     * means the save was started, not that it succeeded.
     */
    private boolean saveProfile() {
        Account account = Account.getCurrent();
        String username = usernameInput.getText().toString();
        if (username.length() < 3) {
            Utilities.showToast(getString(R.string.username_not_valid));
            return false;
        }
        if (username.contains(" ")) {
            Utilities.showToast(getString(R.string.no_spaces_in_username));
            return false;
        }
        account.setUsername(username);
        String description = descriptionInput.getText().toString();
        account.setDescription(description);
        account.setPrivacy(privacy);
        // The upload and the account update are started independently, and neither waits for the
        // other.
        if (newPicture != null) {
            account.uploadProfilePic(newPicture, new Account.AccountCallback() {
                @Override
                public void onError(final String error) {
                    DebugLog.logInfo(logTag, "Error: " + error);
                    // The toast is posted through runOnUiThread so it shows on the main thread
                    // whatever thread the callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utilities.showToast(error);
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    DebugLog.logInfo(logTag, "Picture uploaded!");
                }
            });
        }
        // Sends the username, description and privacy set above along with the removal flag.
        account.updateAccount(pictureRemoved, new Account.AccountCallback() {
            @Override
            public void onError(final String error) {
                DebugLog.logInfo(logTag, "Error: " + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.showToast(error);
                    }
                });
            }

            @Override
            public void onSuccess() {
                DebugLog.logInfo(logTag, "Account saved!");
            }
        });
        return true;
    }

    /**
     * Copies the current account into the inputs, so the second call after fetchAccount succeeds
     * overwrites any text typed in the meantime.
     */
    private void refreshViews() {
        Account account = Account.getCurrent();
        usernameInput.setText(account.getUsername());
        descriptionInput.setText(account.getDescription());
        // With no picture URL the remove button is hidden and the placeholder logo is shown;
        // otherwise ImageLoader loads the URL into the image view.
        if (account.getProfilePicUrl() == null) {
            removePictureButton.setVisibility(View.GONE);
            profilePicture.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo_small));
        } else {
            removePictureButton.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(account.getProfilePicUrl(), profilePicture);
        }
        // Only ever moves the selection to private, never back to public. The local privacy field
        // follows the selection.
        if ("private".equals(account.getPrivacy())) {
            privacyAdapter.setSelectedIndex(1);
            privacy = "private";
        }
        // Makes the list redraw so a changed selection becomes visible.
        privacyAdapter.notifyDataSetChanged();
    }

    private void showInfoDialog(String title, String content) {
        // No dialog is shown once the activity is finishing, for example after save has called
        // finish.
        if (isFinishing())
            return;
        MessageDialog.show2(getLayoutInflater(), this, title, content, null, getString(R.string.done), null, null);
    }

    /**
     * The picked bitmap is read from SelectPhotoActivity.selectedBitmap; resultIntent carries
     * nothing used here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        switch (requestCode) {
            case 23426:
                if (resultCode == RESULT_OK) {
                    pictureRemoved = false;
                    removePictureButton.setVisibility(View.VISIBLE);
                    newPicture = SelectPhotoActivity.selectedBitmap;
                    profilePicture.setImageBitmap(newPicture);
                }
                // Cleared on every result, including a cancel, so a later pick cannot pick up an
                // old bitmap and the static field stops holding it.
                SelectPhotoActivity.selectedBitmap = null;
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_manage_profile);
        Account account = Account.getCurrent();
        // Guests cannot edit a profile; the activity closes before any view is wired, so nothing
        // below runs.
        if (account.isGuest()) {
            finish();
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        privacyAdapter.reset(2);
        privacyAdapter.setViewType(4);
        // index 0 is public, index 1 is private
        privacyAdapter.setSelectedIndex(account.getPrivacy().equals("public") ? 0 : 1);
        // Any value other than "public" is shown and saved as private.
        privacy = account.getPrivacy().equals("public") ? "public" : "private";
        privacyAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public Context getContext() {
                return ManageProfileActivity.this;
            }

            @Override
            public Drawable getIcon(int i) {
                return null;
            }

            @Override
            public String getTitle(int i) {
                return i == 0 ? getString(R.string.PUBLIC) : getString(R.string.PRIVATE);
            }

            @Override
            public void onOptionClick(int i) {
                // Only local state changes here; nothing reaches the account until save.
                privacyAdapter.setSelectedIndex(i);
                if (i == 0) {
                    privacy = "public";
                    showInfoDialog("", getString(R.string.public_help));
                } else {
                    privacy = "private";
                    showInfoDialog("", getString(R.string.private_help));
                }
            }
        });
        removePictureButton = findViewById(R.id.remove_picture);
        usernameInput = findViewById(R.id.input_username);
        descriptionInput = findViewById(R.id.input_description);
        profilePicture = findViewById(R.id.profile_picture);
        RecyclerView privacyList = findViewById(R.id.privacy_list);
        // Two columns put both privacy options side by side in one row.
        privacyList.setLayoutManager(new GridLayoutManager(this, 2));
        privacyList.setAdapter(privacyAdapter);
        removePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal only changes the flag and the preview until save.
                pictureRemoved = true;
                removePictureButton.setVisibility(View.GONE);
                profilePicture.setImageDrawable(ContextCompat.getDrawable(ManageProfileActivity.this, R.drawable.logo_small));
            }
        });
        findViewById(R.id.change_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraIntent = new Intent(ManageProfileActivity.this, SelectPhotoActivity.class);
                // The result returns to onActivityResult under this request code.
                startActivityForResult(cameraIntent, requestCode);
            }
        });
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen stays open when the checks fail so the username can be corrected.
                if (saveProfile()) {
                    finish();
                }
            }
        });
        // Shows cached values at once; the fetch below replaces them with fresh data on success.
        refreshViews();
        account.fetchAccount(new Account.AccountCallback() {
            @Override
            public void onError(String error) {
                // A failed fetch is only logged, and the cached values stay on screen.
                DebugLog.logInfo(logTag, "Error: " + error);
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen without saving.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
