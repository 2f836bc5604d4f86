/*
 * Builds and shows an alert dialog from a custom layout with a title, a message, an optional image
 * and up to two buttons. Every factory method ends in create. The int variants resolve string
 * resources first, while show, showChoice, showConfirm and showMessage pass straight to show2,
 * which uses no image. create shows the dialog, fills its views, and wires each button to dismiss
 * the dialog before running that button's callback. The returned object exposes the views so
 * callers can adjust them, for example through centerText.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrazo.croberts.mantis.R;

import app.util.ThemeViews;

public class MessageDialog {

    public TextView titleView, messageView;
    public TextView okayButton, cancelButton;
    /**
     * Both okayAction and okayCallback are set to the same okay Runnable in create; the click
     * listener runs the parameter, not these fields.
     */
    public Runnable okayAction;
    public ImageView imageView;
    public Runnable okayCallback;

    public static MessageDialog showFromResources(LayoutInflater inflater, Context context, int title, int message, int cancel, int okay, Runnable cancelCallback, Runnable okayCallback) {
        // A button resource id of 0 becomes a null label, which create turns into a hidden button.
        // Title and message ids are always resolved.
        return show2(inflater, context, context.getString(title), context.getString(message),
                cancel == 0 ? null : context.getString(cancel),
                okay == 0 ? null : context.getString(okay), cancelCallback, okayCallback);
    }

    public static MessageDialog show2(LayoutInflater inflater, Context context, String title, String body, String cancel, String okay, Runnable cancelCallback, Runnable okayCallback) {
        return create(inflater, context, title, 0, body, cancel, okay, cancelCallback, okayCallback);
    }

    /** The same dialog as show2, under the names its callers use. */
    public static MessageDialog show(LayoutInflater inflater, Context context, String title, String body, String cancel, String okay, Runnable cancelCallback, Runnable okayCallback) {
        return show2(inflater, context, title, body, cancel, okay, cancelCallback, okayCallback);
    }

    public static MessageDialog showChoice(LayoutInflater inflater, Context context, String title, String body, String cancel, String okay, Runnable cancelCallback, Runnable okayCallback) {
        return show2(inflater, context, title, body, cancel, okay, cancelCallback, okayCallback);
    }

    public static MessageDialog showConfirm(LayoutInflater inflater, Context context, String title, String body, String cancel, String okay, Runnable cancelCallback, Runnable okayCallback) {
        return show2(inflater, context, title, body, cancel, okay, cancelCallback, okayCallback);
    }

    public static MessageDialog showMessage(LayoutInflater inflater, Context context, String title, String body, String cancel, String okay, Runnable cancelCallback, Runnable okayCallback) {
        return show2(inflater, context, title, body, cancel, okay, cancelCallback, okayCallback);
    }

    public static MessageDialog showWithImage(LayoutInflater inflater, Context context, int title, int resId, int message, int cancel, int okay, Runnable cancelCallback, Runnable okayCallback) {
        // Follows the same 0 rule for buttons as showFromResources, but passes resId through so
        // create can show the image.
        return create(inflater, context, context.getString(title), resId, context.getString(message), cancel == 0 ? null : context.getString(cancel), okay == 0 ? null : context.getString(okay), cancelCallback, okayCallback);
    }

    public static MessageDialog create(LayoutInflater inflater, Context context, String title, int imageResId, String body, String cancel, String okay, Runnable cancelCallback, Runnable okayCallback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Inflated without a parent, because the builder's setView attaches it to the dialog.
        final View alertView = inflater.inflate(R.layout.view_alert, null);
        alertView.setBackgroundColor(ThemeViews.getThemeGray());

        final AlertDialog alertDialog;
        try {
            // The dialog is shown before its views are filled. The live dialog returned here is
            // the one the button listeners later dismiss.
            alertDialog = alertDialogBuilder.setView(alertView).show();
        } catch (WindowManager.BadTokenException e) {
            return new MessageDialog();
        }

        MessageDialog dialog = new MessageDialog();
        dialog.titleView = (TextView) alertView.findViewById(R.id.title);
        dialog.messageView = (TextView) alertView.findViewById(R.id.text);
        dialog.okayButton = (TextView) alertView.findViewById(R.id.button_okay);
        dialog.cancelButton = (TextView) alertView.findViewById(R.id.button_cancel);
        dialog.imageView = (ImageView) alertView.findViewById(R.id.image_view);

        // An image id of 0 means no image, so the view is hidden instead of set.
        if (imageResId != 0) {
            dialog.imageView.setImageResource(imageResId);
        } else {
            dialog.imageView.setVisibility(View.GONE);
        }

        dialog.titleView.setText(title);
        dialog.messageView.setText(body);

        // A null label hides its button; the click listener is still attached below.
        if (cancel == null) {
            dialog.cancelButton.setVisibility(View.GONE);
        } else {
            dialog.cancelButton.setText(cancel);
        }

        if (okay == null) {
            dialog.okayButton.setVisibility(View.GONE);
        } else {
            dialog.okayButton.setText(okay);
        }

        dialog.okayCallback = okayCallback;
        dialog.okayAction = okayCallback;
        dialog.okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first, so the callback runs with the dialog already closed.
                alertDialog.dismiss();
                if (okayCallback != null) {
                    okayCallback.run();
                }
            }
        });
        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (cancelCallback != null) {
                    cancelCallback.run();
                }
            }
        });
        return dialog;
    }

    public void centerText() {
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

}
