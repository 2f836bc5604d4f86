package com.velrazo.croberts.mantis.modules.military;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.training.Account;
import app.training.AccountLibrary;
import app.util.PrefsStore;
import app.util.Utilities;
import cloud.CloudAccountLibrary;

/**
 * Sign-in for the organization that the unlocked feature code names (pref ORGANIZATION_NAME): the
 * user gives a name and gets an organization account with no user pk yet, kept in the cloud
 * library and selected. Ends with RESULT_OK when an account was made.
 */
public class SpecialSignupActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameField;
    private String organization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_special_signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Empty when no organization is stored. Sign-up then refuses with the username toast.
        organization = PrefsStore.getString("ORGANIZATION_NAME", "");
        ((TextView) findViewById(R.id.label_organization)).setText(organization);
        usernameField = findViewById(R.id.input_username);
        findViewById(R.id.button_signup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String username = usernameField.getText().toString().trim();
        // A missing organization shows the same toast as a missing name.
        if (username.isEmpty() || organization.isEmpty()) {
            Utilities.showToast(getString(R.string.enter_username));
            return;
        }

        // A new account has no pk, so it goes in the cloud library.
        Account account = new Account();
        account.organization = organization;
        account.setUsername(username);

        // addAccount puts it first and replaces any held account with the same name and
        // organization. selectAccount then finds that entry, keeps it first and saves again.
        CloudAccountLibrary.getInstance().addAccount(account);
        CloudAccountLibrary.getInstance().selectAccount(account);
        AccountLibrary.getInstance().selectAccount(account);

        // RESULT_OK is only set here. Leaving by up or back keeps the default canceled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
