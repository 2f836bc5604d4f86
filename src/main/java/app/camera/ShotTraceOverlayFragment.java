/*
 * Full-screen dialog that replays a drill step's shot in a child trace fragment and, when the step
 * carries zentaTix data, shows that result beside its correct answer. The caller must set session
 * before the dialog resumes, since onResume reads it without a null check. The back button
 * dismisses the dialog.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.ShotTraceFragment;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;

import app.training.DrillStep;

public class ShotTraceOverlayFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    private ShotTraceFragment traceFragment;
    private View zentaTixContainer;
    private ZentaTixView correctAnswerView, zentaTixView;
    public DrillStep session;

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shot_trace_overlay, container, false);
        // Found through the child fragment manager because the trace fragment is declared inside
        // this dialog's own layout.
        traceFragment = (ShotTraceFragment) getChildFragmentManager().findFragmentById(R.id.fragment_trace);
        zentaTixContainer = view.findViewById(R.id.container_no_shoot);
        correctAnswerView = (ZentaTixView) view.findViewById(R.id.view_correct_answer);
        correctAnswerView.mirrored = true;
        zentaTixView = (ZentaTixView) view.findViewById(R.id.view_no_shoot);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        traceFragment.onCurrentShotChanged(session.shot);
        // Without zentaTix data the container is GONE, so it takes no layout space.
        if (session.zentaTix == null) {
            zentaTixContainer.setVisibility(View.GONE);
        } else {
            zentaTixContainer.setVisibility(View.VISIBLE);
            correctAnswerView.setZentaTix(session.zentaTix);
            correctAnswerView.onTick();
            // The recorded success flag is set before setZentaTix, and this view is told to draw
            // the answer; onTick follows on each view once its data is set.
            zentaTixView.result = session.zentaTix.success;
            zentaTixView.setZentaTix(session.zentaTix);
            zentaTixView.setDrawAnswer(true);
            zentaTixView.onTick();
        }
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.back_button){
            dismiss();
        }
    }
}
