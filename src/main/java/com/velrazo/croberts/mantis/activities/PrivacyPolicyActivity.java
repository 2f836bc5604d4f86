/*
 * Shows the privacy policy; pressing accept stores "accepted_privacy_policy" as true in
 * preferences and closes the screen.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseActivity;
import com.velrazo.croberts.mantis.R;

import app.util.PrefsStore;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsStore.putBoolean2("accepted_privacy_policy", true);
                finish();
            }
        });

    }
}
