/*
 * A fragment that shows one comparison trace. onCreateView inflates the layout, caches the labels,
 * buttons and trace view, and hides the repeat controls. showComparison gives the trace view the
 * controller's selected target and target list, and labels the session time. setScore fills in and
 * colours the score label. startTrace and stopTrace start and stop playback only while the shared
 * compare controller reports an active comparison. Every public method uses views cached in
 * onCreateView, so each must run after it.
 */
package com.velrazo.croberts.mantis.modules.multitarget.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.ResourceUtils;

import app.core.DataController;

import app.targets.MultipleTargetAggregate;
import app.targets.MultipleTargetCompareController;
import app.targets.MultipleTargetController;
import app.targets.TraceMetrics;

import app.training.Session;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.multitarget.views.MultipleTargetTraceView;

public class MTCompareTraceFragment extends Fragment implements View.OnClickListener
{
	private String tag = MTCompareTraceFragment.class.getSimpleName();

	public MultipleTargetTraceView traceView;

	private TextView compareLabel;
	private TextView repeatLabel;
	private TextView titleLabel;
	private TextView scoreLabel;
	private View backButton;
	private View forwardButton;

	/**
	 * The checks run in this order and the first match wins: index zero gives whiteSlight, then
	 * three gives orange, then two gives yellow, and any other case gives blue.
	 */
	private void setHeatTextColor(TextView label)
	{
		if (MultipleTargetController.isIndexZero())
		{
			label.setTextColor(ResourceUtils.getColor(getContext(), R.color.whiteSlight));
		}
		else if (MultipleTargetController.isIndexThree())
		{
			label.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_orange));
		}
		else if (MultipleTargetController.isIndexTwo())
		{
			label.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_yellow));
		}
		else
		{
			label.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_blue));
		}
	}


	private void hideRepeatControls(MultipleTargetController mc)
	{
		repeatLabel.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		forwardButton.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_mt_compare_trace, container, false);

		repeatLabel = (TextView) v.findViewById(R.id.label_repeat);
		titleLabel = (TextView) v.findViewById(R.id.label_compare_title);
		backButton = v.findViewById(R.id.button_back_repeat);
		forwardButton = v.findViewById(R.id.button_forward_repeat);

		compareLabel = (TextView) v.findViewById(R.id.label_compare);
		scoreLabel = (TextView) v.findViewById(R.id.label_compare_score);

		traceView = (MultipleTargetTraceView) v.findViewById(R.id.view_compare);

		forwardButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// The repeat controls start hidden, and showComparison hides them again, so nothing in
		// this class makes them visible.
		repeatLabel.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		forwardButton.setVisibility(View.GONE);

		return v;
	}

	public void startTrace()
	{
		if (MultipleTargetCompareController.getInstance().hasActiveComparison())
		{
			traceView.startPlayback();
		}
	}

	public void setScore(float score)
	{
		// A score of exactly -1 means there is no score and shows "--". Any other value is
		// formatted with oneDecimalFormat.
		String text = (score == -1) ? "--" : Utilities.oneDecimalFormat.format(score);
		scoreLabel.setText(text);

		setHeatTextColor(scoreLabel);
	}

	public void showComparison(MultipleTargetController mc, TraceMetrics traceMetrics)
	{
		// This is set before the null checks, so the trace view switches to its custom controller
		// even when no trace is shown.
		traceView.useCustomController = true;

		MultipleTargetAggregate ta = mc.getTargetList();
		TraceMetrics thisChosen = mc.getSelectedTarget();
		// Returning here leaves the previous trace and date on screen.
		if (thisChosen == null ) return;
		if (traceMetrics == null) return;

		traceView.setTrace(thisChosen, ta);

		Session session = mc.getSession();
		compareLabel.setText(Utilities.dateTimeFormat.format(session.getTimeStamp()));

		hideRepeatControls(mc);
	}

	public void stopTrace()
	{
		if (MultipleTargetCompareController.getInstance().hasActiveComparison())
		{
			traceView.stopPlayback();
		}
	}


	@Override
	public void onClick(View v)
	{
		MultipleTargetController mc;
		switch (v.getId())
		{
			// Both buttons do the same thing. They take the index selected on the shared
			// MultipleTargetController instance, select it with false on the active comparison's
			// controller, and then tell DataController that shots were cleared.
			case R.id.button_back_repeat:
				mc = MultipleTargetCompareController.getInstance().getActiveComparison();
				mc.selectTarget(MultipleTargetController.getInstance().getSelectedIndex(), false);
				DataController.getInstance().notifyShotsCleared();
				break;
			case R.id.button_forward_repeat:
				mc = MultipleTargetCompareController.getInstance().getActiveComparison();
				mc.selectTarget(MultipleTargetController.getInstance().getSelectedIndex(), false);
				DataController.getInstance().notifyShotsCleared();
				break;
		}
	}
}
