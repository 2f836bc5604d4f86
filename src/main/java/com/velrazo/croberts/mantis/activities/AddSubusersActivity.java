/*
 * Manages subusers: the user types a name to add one through SubuserManager, picks one in the
 * embedded SubuserFragment to make it current, or removes one after confirming. The fragment
 * reports picks and removals through the SubuserListener callbacks. A confirmed removal travels
 * through RemoveSubuserRunnable and RemoveSubuserUiRunnable to the UI thread, then deletes the
 * subuser, resets the fragment's selection and reloads its list. When no current subuser is set,
 * the fragment shows the all option as selected.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.SubuserFragment;

import app.activity.BaseActivity;
import app.ui.MessageDialog;
import app.util.Utilities;

import subuser.Subuser;
import subuser.SubuserManager;

public class AddSubusersActivity extends BaseActivity implements View.OnClickListener, SubuserFragment.SubuserListener
{
    private SubuserFragment subuserFragment;
    private EditText nameInput;
    private String TAG = "SubusersActivity";

    /**
     * SubuserManager returns an error message or null. On an error a toast is shown and the typed
     * name is kept for editing; on success the input is cleared and the fragment reloads its list.
     */
    private void addSubuser()
    {
        Subuser subuser = new Subuser();
        subuser.setName(this.nameInput.getText().toString());

        String error = SubuserManager.getInstance().addSubuser(this, subuser);

        if (error != null)
        {
            Utilities.showToast(error);
        }
        else
        {
            this.nameInput.setText("");

            this.subuserFragment.reloadSubusers();
        }
    }

    /**
     * Package-private so RemoveSubuserUiRunnable can call it. The selection is re-applied from the
     * manager before the fragment reloads its list.
     */
    final void removeSubuser(Subuser subuser)
    {
        subuser.delete();

        refreshSubusers();

        this.subuserFragment.reloadSubusers();
    }

    private void showExplanation()
    {
        MessageDialog.show2(getLayoutInflater(),this, null, getString(R.string.explain_subusers), null, getString(R.string.okay), null, null);
    }

    private void refreshSubusers()
    {
        // With no current subuser, the all option is marked as selected.
        if (SubuserManager.getInstance().getCurrentSubuser() == null)
        {
            subuserFragment.setSelectedSubuser(Subuser.getAllOption());
        }
        else
        {
            subuserFragment.setSelectedSubuser(SubuserManager.getInstance().getCurrentSubuser());
        }
    }

    @Override
    public void onRemove(final Subuser subuser)
    {
        String title = getString(R.string.remove_subuser);
        String message = getString(R.string.confirm_remove_subuser, subuser.name);
        String cancel = getString(R.string.cancel);
        String ok = getString(R.string.yes);

        MessageDialog.show2(getLayoutInflater(), this, title, message, cancel, ok, null, new RemoveSubuserRunnable(this, subuser));
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        if (viewId == R.id.button_add)
        {
            addSubuser();
        }
        else if (viewId == R.id.button_explain)
        {
            this.showExplanation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_add_subusers);

        // The listener is attached only when the fragment is found in the layout.
        this.subuserFragment = (SubuserFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_subuser);

        if (this.subuserFragment != null)
        {
            this.subuserFragment.setListener(this);
        }

        this.findViewById(R.id.button_explain).setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.nameInput = (EditText) this.findViewById(R.id.input_name);
        this.findViewById(R.id.button_add).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-syncs the fragment's selection with the manager each time the screen returns.
        refreshSubusers();
    }

    @Override
    public void onSelect(Subuser subuser)
    {
        // A pick in the fragment becomes the manager's current subuser.
        SubuserManager.getInstance().setCurrentSubuser(subuser);
    }
}
