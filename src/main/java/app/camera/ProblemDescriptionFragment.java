/*
 * Displays one flaw: its title, long text, either a muted looping video or a still image, and,
 * when there is one, a link to the next related flaw. newInstance stores the flaw key in the
 * fragment arguments, and onCreateView reads it back, looks up the ScoreLabel and picks a layout
 * by the flaw's kind. Tapping the follow-on link hands that flaw to the host activity if it
 * implements ProblemListener.
 */
package app.camera;

import androidx.core.content.ContextCompat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.training.ScoreLabel;
import com.velrazo.croberts.mantis.R;
import app.util.DebugLog;
import app.util.ThemeViews;
import app.util.Utilities;

public class ProblemDescriptionFragment extends Fragment {
    /**
     * Host activities implement this to be told when the user taps the follow-on flaw.
     */
    public interface ProblemListener {
        void onProblemSelected(ScoreLabel problem);
    }

    String problemKey;
    ScoreLabel problem;
    String logTag = "DescriptionFragment";

    /**
     * Keeps the key in the arguments bundle under "PROBLEM", so it is available again whenever the
     * view is rebuilt.
     */
    public static ProblemDescriptionFragment newInstance(String problemKey) {
        ProblemDescriptionFragment fragment = new ProblemDescriptionFragment();
        Bundle args = new Bundle();
        args.putString("PROBLEM", problemKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key is resolved to its ScoreLabel here, and everything below reads from that
            // object.
            problemKey = getArguments().getString("PROBLEM");
            problem = ScoreLabel.getFlaw(problemKey);
        }
        View parent;
            // Advanced flaws use the vertical layout and others the horizontal one; both must
            // define every view id looked up below.
            if (problem.isAdvancedFlaw())
                parent = inflater.inflate(R.layout.fragment_description_vertical, container, false);
            else
                parent = inflater.inflate(R.layout.fragment_description_horizontal, container, false);
        ImageView imageView = parent.findViewById(R.id.image);
        TextView titleLabel = parent.findViewById(R.id.label_problem);
        TextView problemLong = parent.findViewById(R.id.problem_long);
        View secondaryView = parent.findViewById(R.id.view_secondary);
        TextView secondaryLabel = parent.findViewById(R.id.secondary_problem);
        parent.findViewById(R.id.divider).setBackgroundColor(ThemeViews.getThemeGray());
        VideoView videoView = parent.findViewById(R.id.video);

        // Flaws that are not counted hide both correction sections and the divider between them.
        if (!problem.isCounted()) {
            parent.findViewById(R.id.correction_1).setVisibility(View.GONE);
            parent.findViewById(R.id.correction_2).setVisibility(View.GONE);
            parent.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        // The follow-on section is made visible only when a next flaw exists; otherwise it keeps
        // the visibility set in the layout.
        final ScoreLabel secondary = ScoreLabel.findNextFlaw(problemKey);
        if (secondary != null) {
            secondaryView.setVisibility(View.VISIBLE);
            secondaryLabel.setText(getString(secondary.getTitleRes()));
            secondaryLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity parentActivity = getActivity();
                    // The host is checked at tap time, so a host that is not a ProblemListener
                    // makes the tap do nothing.
                    if (parentActivity instanceof ProblemListener)
                        ((ProblemListener) parentActivity).onProblemSelected(secondary);
                }
            });
        }

        titleLabel.setText(getString(problem.getTitleRes()));
        problemLong.setText(getString(problem.getDescriptionRes()));
        // Media errors are logged rather than thrown so the text is still shown; OutOfMemoryError
        // is caught on its own because it is not a RuntimeException.
        try {
            if (problem.hasVideo()) {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                ViewTreeObserver vto = videoView.getViewTreeObserver();
                if (vto.isAlive()) {
                    // size the video once its width is known
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener on its first call means the height is set only
                            // once, from the first measured width.
                            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            try {
                                // Height is worked out from the laid-out width through the flaw's
                                // scale, then turned from dp into pixels.
                                int height = Utilities.dpToPxInt(problem.scaleValue(videoView.getWidth()));
                                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                                lp.height = height;
                                videoView.requestLayout();
                            } catch (NullPointerException e) {
                                DebugLog.logException(logTag, "" + e, e);
                            }
                        }
                    });
                }

                // The video resource address is built from the app's package name.
                videoView.setVideoURI(problem.getVideoUri(getContext().getPackageName()));
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Playback is muted and looped, and starts only once the player reports it
                        // is ready.
                        mediaPlayer.setVolume(0, 0);
                        mediaPlayer.setLooping(true);
                        videoView.start();
                    }
                });
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), problem.getDrawableRes()));
            }
        } catch (OutOfMemoryError e) {
            DebugLog.log(logTag, "Out of memory: cannot load image");
        } catch (RuntimeException e) {
            DebugLog.logException(logTag, "" + e, e);
        }

        return parent;
    }

}
