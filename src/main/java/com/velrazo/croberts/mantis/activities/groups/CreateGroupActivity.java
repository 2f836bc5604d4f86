/*
 * Collects a group name and an open or closed privacy choice, then asks Group to create the group
 * and closes the screen once creation succeeds. The privacy field holds the current choice: the
 * two privacy buttons overwrite it and repaint themselves, and the create handler reads it at the
 * moment of the tap. The creation callback may arrive off the main thread, so both outcomes post
 * to the UI thread before touching any view. The create button stays disabled while a request is
 * in flight and is re-enabled on either outcome.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.social.Group;
import app.util.DebugLog;
import app.util.Utilities;

/**
 * Activity that allows users to create groups.
 */
public class CreateGroupActivity extends BaseActivity
{
    /**
     * Declared as a TextView but filled from an EditText cast in onCreate; only getText() and
     * requestFocus() are used on it.
     */
    private TextView groupNameField;

    private Button closedButton;
    private Button openButton;
    private Button createButton;

    private String logTag7 = "CreateGroupActivity";
    /**
     * Holds either "open" or "closed". It starts as "open" without selectOpen() being run, so the
     * buttons' first appearance comes from the layout.
     */
    private String privacy = "open";

    /**
     * Marks open as chosen: it stores "open", paints the open button white on mantisRed and greys
     * out the closed button. The closed listener in onCreate does the mirror image.
     */
    private void selectOpen()
    {
        privacy = "open";
        openButton.setTextColor(getResources().getColor(R.color.white));
        openButton.setBackgroundColor(getResources().getColor(R.color.mantisRed));
        closedButton.setTextColor(getResources().getColor(R.color.gray));
        closedButton.setBackgroundColor(getResources().getColor(R.color.cellGray));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_create_group);

        // getSupportActionBar() and its calls are used as they stand; this same pair runs at the top of every
        // activity here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        groupNameField = (EditText) findViewById(R.id.text_group_name);

        closedButton = findViewById(R.id.button_closed);
        openButton = findViewById(R.id.button_open);

        createButton = findViewById(R.id.button_create);
        // Each tap builds a fresh Group from the field's current text and the current privacy
        // value. The name is sent exactly as typed, empty text included.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final Group group = new Group();
                group.setName(groupNameField.getText().toString());
                group.setPrivacy(privacy);

                // Disabled before the request starts so a second tap can't launch a duplicate
                // creation while the first is still pending.
                createButton.setEnabled(false);

                group.createGroup(new Group.ActionCallback() {
                    @Override
                    public void onError(String error) {
                        DebugLog.logInfo(logTag7, "Error: " + error);
                        // The toast and the button change must run on the UI thread. Re-enabling
                        // the button here lets the user correct the input and retry.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(error);
                                createButton.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        DebugLog.logInfo(logTag7, group.getName() + " has been created");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the activity finishes, which returns the user to the
                                // previous screen.
                                createButton.setEnabled(true);
                                finish();
                            }
                        });
                    }
                });
            }
        });


        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOpen();
            }
        });

        closedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of selectOpen(): it stores "closed", highlights the closed button and
                // greys out the open one.
                privacy = "closed";
                closedButton.setTextColor(getResources().getColor(R.color.white));
                closedButton.setBackgroundColor(getResources().getColor(R.color.mantisRed));
                openButton.setTextColor(getResources().getColor(R.color.gray));
                openButton.setBackgroundColor(getResources().getColor(R.color.cellGray));
            }
        });


        // Puts focus in the name field so the user can start typing at once.
        groupNameField.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The action-bar Up arrow closes the activity; the superclass still receives every item,
        // this one included.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
