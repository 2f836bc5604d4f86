package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareView extends FrameLayout {

	public SquareView(Context context, AttributeSet attr) {
		super(context, attr);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure both dimensions with the height spec so the view stays square
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);

	}
}
