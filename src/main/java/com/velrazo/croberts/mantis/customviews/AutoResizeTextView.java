package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose text shrinks to fit its bounds (shot numbers and score titles of any length).
 */
public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uniform autosizing scales the text between the default minimum and maximum to fit both
        // width and height. It needs a bounded size, not wrap_content.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
