package archery.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.training.Session;

import archery.ui.ArcheryExplainCompareDialog;

import archery2.ArcheryController;
import archery2.ArcheryShot;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryChartView;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryCompareView;

import app.util.Utilities;

/**
 * Shows the selected shot's score alongside compare and chart views.
 *
 */


public class ShotPhaseFragment extends BaseDetectionFragment implements View.OnClickListener, ArcheryExplainCompareDialog.DoneListener, ArcheryController.PinListener {

	private String tag = "ArcheryCompareFragment";

	private ArcheryChartView chartView;
	private ArcheryChartView secondChartView;
	private TextView scoreLabel;
	private ArcheryCompareView compareView;
	public String comparing = ArcheryController.setupLabel;

	private ArcheryExplainCompareDialog helpDialog;

	/**
	 * The dialog opens only when getActivity() is non-null. Only one opens at a time, because helpDialog
	 * stays set until onDone clears it.
	 */
	private void showHelp(){
		if (getActivity() != null){
			if (helpDialog == null){
				helpDialog = new ArcheryExplainCompareDialog(this);
				helpDialog.show(getActivity());
			}
		}
	}

	@Override
	public void onDone() {
		// Clearing the field lets the next help click open a new dialog.
		helpDialog = null;
	}

	@Override
	public void onSessionEnded() {
		// A null shot shows "--" and passes null to both charts.
		onEndChanged(null, false);
	}

	@Override
	public void onPinChanged(Integer pinNo) {
		// A null pin only ticks the compare view; a concrete pin resets it first.
		if (pinNo == null){
			compareView.onTick();
		} else {
			compareView.resetTransform();
			compareView.onTick();
		}
	}

	@Override
	public void onEndChanged(ArcheryShot shot, boolean quick) {
		compareView.selectedTarget = shot;
		Session session = ArcheryController.getInstance().getSession();
		// With no session, the compare view keeps whatever shots it had before.
		if (session != null){
			compareView.setShots(session.getShots());
		}
		if (shot == null){
			scoreLabel.setText("--");
		} else {
			scoreLabel.setText(Utilities.oneDecimalFormat.format(shot.score));
		}
		chartView.set(shot);
		secondChartView.set(shot);
	}

	/*
	Lifecycle
	 */

	@Override
	public void onResume() {
		super.onResume();

		compareView.resetTransform();
		// The controller holds a single pinListener. onPause sets it to null even if another fragment
		// has registered since.
		ArcheryController.getInstance().pinListener = this;
	}

	@Override
	public void onPause() {
		super.onPause();

		ArcheryController.getInstance().pinListener = null;
	}

	/**
	 * Refresh the end data from controller
	 */
	@Override
	public void onShotsCleared(){
		ArcheryShot end = ArcheryController.getInstance().getCurrentEnd();
		onEndChanged(end, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_archery_compare, container, false);

		// onEndChanged and onShotsCleared use these views, so they must not run before onCreateView.
		scoreLabel = (TextView) root.findViewById(R.id.label_score);
		compareView = (ArcheryCompareView) root.findViewById(R.id.view_compare);
		chartView = (ArcheryChartView) root.findViewById(R.id.view_chart);
		secondChartView = (ArcheryChartView) root.findViewById(R.id.view_chart_2);

		/*
		Data
		 */
		compareView.setComparing(comparing);
		chartView.setComparing(comparing);
		secondChartView.setComparing(comparing);
		// Both charts get the same comparing value; only the second one is set to horizontal.
		secondChartView.setVertical(false);

		/*
		Button
		 */
		root.findViewById(R.id.button_help).setOnClickListener(this);

		return root;
	}

	@Override
	public void onReset() {}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_help){
			showHelp();
		}
	}
}
