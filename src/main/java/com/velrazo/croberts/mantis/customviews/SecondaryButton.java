/*
 * Text view styled as a secondary button: clickable, focusable, dark grey background, white
 * all-caps centred text. Padding of 8dp vertical and 20dp horizontal is applied only when the left
 * padding is zero, replacing any other padding set without a left value.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.Utilities;

public class SecondaryButton extends AppCompatTextView {

    public SecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);


        applyButtonStyle(context);
    }

    private void applyButtonStyle(Context context) {

        setClickable(true);
        setFocusable(true);

        setBackgroundColor(Color.DKGRAY);

        setTextColor(Color.WHITE);

        setAllCaps(true);

        if(getPaddingLeft() == 0) {

            int padVertical = Utilities.dpToPxInt(8.0f);
            int padHorizontal = Utilities.dpToPxInt(20.0f);

            setPadding(padHorizontal, padVertical, padHorizontal, padVertical);

        }

        setGravity(Gravity.CENTER);

    }
}
