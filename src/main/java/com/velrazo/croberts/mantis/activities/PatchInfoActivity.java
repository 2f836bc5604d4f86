/*
 * Collects a shipping address, plus an email for guests, to send the patch for a course. The
 * course id comes from saved state or the "course_id" intent extra, and the screen finishes if no
 * course is found. Submit goes through validateForm, which focuses the first empty field, then
 * through submitOrder. submitOrder shows a confirmation dialog with the formatted address and,
 * when it is confirmed, sends an AddressUpdate that includes the device serial number. The outcome
 * is reported by callbacks: an error shows its message, while success marks the patch received and
 * closes the screen. Each view change is wrapped in runOnUiThread.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.training.Account;
import app.training.AddressUpdate;
import app.training.AppSettings;
import app.training.Course;
import app.training.CourseManager;
import app.ui.MessageDialog;
import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

public class PatchInfoActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set in onCreate; it is never null after onCreate returns normally, because a missing course
	 * finishes the activity first.
	 */
	private Course course = null;

	private EditText nameField;
	private EditText addressField;
	private EditText cityField;
	private EditText stateField;
	private EditText zipField;
	private EditText emailField;
	private Button submitButton;
	private Button cancelButton;
	private View loadingView;
	private TextView titleView;
	private TextView descriptionView;
	private ImageView patchImage;

	public void submitOrder()
	{
	    // Fields N, A, C, S and Z produce "Ship To:\n\nN\nA\nC, S Z"; the text is only shown in
	    // the dialog and is not sent.
	    String form = "Ship To:\n\n%s\n%s\n%s, %s %s";

	    form = String.format(form,
				nameField.getText(),
				addressField.getText(),
				cityField.getText(),
				stateField.getText(),
				zipField.getText() );

		// The submission lives in the Runnable passed last. Wrapping its body in runOnUiThread
		// keeps the view changes on the UI thread whichever thread runs it.
		MessageDialog.show2(getLayoutInflater(), this, "Confirm Details", form, getString(R.string.back), getString(R.string.okay), null, new Runnable() {
			@Override
			public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading view stays visible until one of the callbacks hides it.
                        loadingView.setVisibility(View.VISIBLE);

                        AddressUpdate update = new AddressUpdate();
                        update.setEmail(emailField.getText().toString());
                        update.setShipToName(nameField.getText().toString());
                        update.setAddress(addressField.getText().toString());
                        update.setCity(cityField.getText().toString());
                        update.setState(stateField.getText().toString());
                        update.setZipCode(zipField.getText().toString());
                        // The request also carries the serial number stored in AppSettings.
                        update.setSerialNumber(AppSettings.getInstance().getSerialNumber());

                        update.submit(course, new AddressUpdate.AddressUpdateCallback() {
                            @Override
                            public void onError(final String message) {
                                // Callback work that touches views is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);

                                        Utilities.showToast(message);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                // Marks the patch received before the UI is updated, on the
                                // callback's own thread.
                                Account.getCurrent().markPatchReceived(course);

                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        loadingView.setVisibility(View.GONE);

                                        Utilities.showToast("Your patch is on the way!");

                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
			}
		});
	}


	public void validateForm()
	{
		// Email is required only for guests, the only users who see that field, and needs at least
		// 3 characters. The other fields need at least 1. Checks run in order, and the first
		// failure moves focus there and stops without any message.
		if ( Account.getCurrent().isGuest() && emailField.getText().length() < 3) {
			emailField.requestFocus();
			return;
		}

		if ( nameField.getText().length() < 1) {
			nameField.requestFocus();
			return;
		}

		if ( addressField.getText().length() < 1) {
			addressField.requestFocus();
			return;
		}

		if ( cityField.getText().length() < 1) {
			cityField.requestFocus();
			return;
		}

		if ( stateField.getText().length() < 1) {
			stateField.requestFocus();
			return;
		}

		if ( zipField.getText().length() < 1) {
			zipField.requestFocus();
			return;
		}

		submitOrder();
	}

	@Override
	public void onClick(View view)
	{
		// Buttons are matched by view identity with the stored fields.
		if (view == submitButton)
		{
			validateForm();
		}
		else if (view == cancelButton)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_patch_info);

		// The default of 1 applies only when there is no intent; an intent without the extra gives
		// -1.
		int courseId = 1;

		if (savedInstanceState != null)
		{
			courseId = savedInstanceState.getInt("course_id");
		}
		else {
			Intent intent = this.getIntent();
			if (intent != null)
				courseId = intent.getIntExtra("course_id", -1);
		}

		// A negative id skips the lookup, and a null course ends the activity.
		course = (courseId < 0) ? null : CourseManager.getDrillById(courseId);

		if (course == null) {
			finish();
			return;
		}

		// Setup the UI elements
		nameField = (EditText) findViewById(R.id.text_name);
        addressField = (EditText)findViewById(R.id.text_address);
        emailField = (EditText)findViewById(R.id.text_email);
        cityField = (EditText)findViewById(R.id.text_city);
        stateField = (EditText)findViewById(R.id.text_state);
        zipField = (EditText)findViewById(R.id.text_zip);

        submitButton = (Button)findViewById(R.id.submit_btn);
        cancelButton = (Button)findViewById(R.id.cancel_btn);

        loadingView = findViewById(R.id.loading_view);
		titleView = (TextView)findViewById(R.id.title_view);
		descriptionView = (TextView)findViewById(R.id.description_view);
		patchImage = (ImageView)findViewById(R.id.patch_image);

		try
		{
			// If loading the patch image runs out of memory, the image is hidden instead;
			// INVISIBLE keeps its space in the layout.
			patchImage.setImageResource(course.getPatchDrawable());
		}
		catch (OutOfMemoryError oome)
		{
			patchImage.setVisibility(View.INVISIBLE);
		}

		descriptionView.setText(course.getPatchMessage());
		titleView.setText(getString(course.getTitleRes()));

		loadingView.setVisibility(View.GONE);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

		// Signed-in users do not see the email field, which matches the guest-only email check in
		// validateForm.
		if (!Account.getCurrent().isGuest())
			emailField.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Saves the course id read back on recreation.
		if (course != null)
			savedInstanceState.putInt("course_id", course.getCourseIdNum());
	}
}
