/*
 * Styles a text view as a clickable, centered block button whose background and text colors follow
 * the app's light or dark theme setting.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;

import app.util.Utilities;

public class BlockButton extends AppCompatTextView {

    public BlockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    private void applyStyle(Context context) {
        setClickable(true);
        setFocusable(true);
        // The theme is read once at construction, so an existing button keeps its colors until it
        // is recreated.
        if (AppSettings.getInstance().isLightTheme()) {
            setBackgroundColor(Color.parseColor("#eeeeee"));

            // getColor with a theme argument exists from API 23; older versions fall back to the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextColor(context.getResources().getColor(R.color.medDarkRed, null));
            } else {
                setTextColor(context.getResources().getColor(R.color.medDarkRed));
            }
        }
        else {
            setBackgroundResource(R.drawable.border_gray);
            setTextColor(Color.WHITE);
        }
        // The default 8dp vertical and 20dp horizontal padding applies only when left padding is
        // zero, so a left padding set in layout XML is kept.
        if(getPaddingLeft() == 0) {
            int verticalPadding = (int) Utilities.dpToPxInt(8);
            int horizontalPadding = (int) Utilities.dpToPxInt(20);
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
        setGravity(Gravity.CENTER);
    }
}
