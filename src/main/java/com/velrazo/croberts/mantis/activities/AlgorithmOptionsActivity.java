/*
 * Shows and edits two detection settings of one detection algorithm: a minimum score and a
 * detection delay. The algorithm is looked up by the "alg_code" intent extra. Each setting has a
 * two-cell On/Off list and a seek bar in a container, and only one of the two is visible at a
 * time. Dragging a seek bar only updates its label. Releasing it writes the value into the
 * algorithm's fields and persists it with savePrefs, and a zero value switches back to the On/Off
 * list. refreshViews copies the algorithm's stored values back into all the views after creation
 * and after a reset.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.ui.MessageDialog;
import app.ui.OptionAdapter;

public class AlgorithmOptionsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Edited in place: the seek bar handlers assign minScore and detectionDelay directly on this
     * object, then call savePrefs.
     */
    private DetectionAlgorithm algorithm;
    private RecyclerView minScoreList;
    private OptionAdapter minScoreAdapter;
    private TextView minScoreLabel;
    private RecyclerView delayList;
    private OptionAdapter delayAdapter;
    private View minScoreContainer;
    private View delayContainer;
    private SeekBar minScoreSeekBar;
    private SeekBar delaySeekBar;
    private TextView delayLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithm_options);
        // With no extra the id defaults to 0, which is still passed to findById.
        int id = getIntent().getIntExtra("alg_code",0);
        algorithm = DetectionManager.getInstance().findById(id);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.button_delay_explain).setOnClickListener(this);
        findViewById(R.id.button_min_score_explain).setOnClickListener(this);
        minScoreLabel = (TextView) findViewById(R.id.minScoreLabel);
        minScoreContainer = findViewById(R.id.minScoreContainer);
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        minScoreSeekBar = (SeekBar) findViewById(R.id.minScoreSeekBar);
        minScoreSeekBar.setOnSeekBarChangeListener(this);
        // SRC_IN keeps the drawable's shape but paints it fully in the accent color. The same is
        // done for the thumb and for the delay bar.
        minScoreSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        minScoreSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        minScoreList = (RecyclerView) findViewById(R.id.min_score_settings);
        minScoreAdapter = new OptionAdapter();
        // Two cells. getTitle labels position 1 "on" and every other position "off".
        minScoreAdapter.reset(2);
        minScoreAdapter.setViewType(4);
        minScoreAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public Context getContext() {
                return AlgorithmOptionsActivity.this;
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else {
                    return getString(R.string.off);
                }
            }

            // Either cell, On or Off, only swaps the list for the seek bar container. No setting
            // changes until the seek bar is released.
            @Override
            public void onOptionClick(int position) {
                minScoreContainer.setVisibility(View.VISIBLE);
                minScoreList.setVisibility(View.GONE);
            }
        });
        minScoreList.setLayoutManager(new GridLayoutManager(this, 2));
        minScoreList.setAdapter(minScoreAdapter);

        delayLabel = (TextView) findViewById(R.id.delay_label);
        delayContainer = findViewById(R.id.delay_container);
        delaySeekBar = (SeekBar) findViewById(R.id.delay_SeekBar);
        delaySeekBar.setOnSeekBarChangeListener(this);
        delaySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        delaySeekBar.getThumb().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        delayList = (RecyclerView) findViewById(R.id.delay_settings);
        delayAdapter = new OptionAdapter();
        delayAdapter.reset(2);
        delayAdapter.setViewType(4);
        delayAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public Context getContext() {
                return AlgorithmOptionsActivity.this;
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else {
                    return getString(R.string.off);
                }
            }

            @Override
            public void onOptionClick(int position) {
                delayContainer.setVisibility(View.VISIBLE);
                delayList.setVisibility(View.GONE);
            }
        });
        // Safe to call before the adapters are attached, because every view it touches has already
        // been found above.
        refreshViews();
        delayList.setLayoutManager(new GridLayoutManager(this, 2));
        delayList.setAdapter(delayAdapter);
        findViewById(R.id.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the prefs are reset, refreshViews redraws the bars, labels and visibility
                // from the reset values.
                algorithm.resetPrefs();
                refreshViews();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the activity, but the event still goes to super.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_delay_explain:
                showInfoDialog(getString(R.string.shot_detection_delay), getString(R.string.detection_delay_info));
                break;
            case R.id.button_min_score_explain:
                showInfoDialog(getString(R.string.min_score_threshold), getString(R.string.minScoreInfo));
                break;
        }
    }

    /**
     * No dialog is shown once the activity is finishing, because its window is going away.
     */
    private void showInfoDialog(String titleId, String detailsId) {
        if (isFinishing()) {
            return;
        }
        MessageDialog.show2(getLayoutInflater(),this, titleId,detailsId, null, getString(R.string.done), null, null);
    }

    /**
     * Live preview only: it fires on every progress change, including changes made in code by
     * setProgress. Nothing is stored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar == minScoreSeekBar) {
            // This snaps the label down to a multiple of 5 at or below the raw position. For
            // example, 23 gives (23/5)*5 = 20 and 6 gives 5. Java integer division truncates
            // toward zero, so progress 0 through 4 all show 0.
            int minScore = (i / 5) * 5;
            minScoreLabel.setText(Integer.toString(minScore));
        } else {
            // The delay bar's progress is a step index, not seconds. For example, progress 5 shows
            // "1.5".
            float progress =  indexToScore(i);
            delayLabel.setText(Float.toString(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Commits the released value. For the score, progress 4 snaps to 0, which is below 1, so the
     * On/Off list comes back. For the delay, index 0 maps to 0.0, which does the same.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == minScoreSeekBar) {
            int minScore = (seekBar.getProgress() / 5) * 5;
            minScoreLabel.setText(Integer.toString(minScore));
            algorithm.minScore = minScore;
            if (minScore < 1) {
                minScoreContainer.setVisibility(View.GONE);
                minScoreList.setVisibility(View.VISIBLE);
            }
        } else {
            float quantizedTime = indexToScore(seekBar.getProgress());
            delayLabel.setText(Float.toString(quantizedTime));
            algorithm.detectionDelay = quantizedTime;
            if (quantizedTime == 0) {
                delayContainer.setVisibility(View.GONE);
                delayList.setVisibility(View.VISIBLE);
            }
        }
        // Runs for both bars, so every release persists the algorithm's settings.
        algorithm.savePrefs();
    }

    /**
     * Shows the score container only when minScore is above 1, and the delay container only when
     * detectionDelay is above 0. It then sets each bar and label from the stored values.
     */
    private void refreshViews() {
        if (algorithm.minScore > 1){
            minScoreContainer.setVisibility(View.VISIBLE);
            minScoreList.setVisibility(View.GONE);
        } else {
            minScoreContainer.setVisibility(View.GONE);
            minScoreList.setVisibility(View.VISIBLE);
        }
        if (algorithm.detectionDelay > 0) {
            delayContainer.setVisibility(View.VISIBLE);
            delayList.setVisibility(View.GONE);
        } else {
            delayContainer.setVisibility(View.GONE);
            delayList.setVisibility(View.VISIBLE);
        }
        // setProgress fires onProgressChanged, which writes a snapped label. The next line
        // overwrites it with the unsnapped stored value.
        minScoreSeekBar.setProgress(algorithm.minScore);
        minScoreLabel.setText(Integer.toString(algorithm.minScore));
        float progressIndex = algorithm.detectionDelay;
        // The stored delay is turned back into a step index. For example, 1.5 becomes index 5.
        delaySeekBar.setProgress(scoreToIndex(progressIndex));
        delayLabel.setText(Float.toString(algorithm.detectionDelay));
    }

    /**
     * Maps a delay step to seconds through a fixed table of 17 steps, 0 through 16. Any other
     * index, such as 17, 18 or a negative one, falls to the default of 18.0.
     */
    private float indexToScore(int index) {
        switch (index) {
            case 0:
                return 0f;
            case 1:
                return 0.3f;
            case 2:
                return 0.5f;
            case 3:
                return 0.7f;
            case 4:
                return 1.0f;
            case 5:
                return 1.5f;
            case 6:
                return 2.0f;
            case 7:
                return 3.0f;
            case 8:
                return 4.0f;
            case 9:
                return 5.0f;
            case 10:
                return 6.0f;
            case 11:
                return 7.0f;
            case 12:
                return 8.0f;
            case 13:
                return 10.0f;
            case 14:
                return 12.0f;
            case 15:
                return 14.0f;
            case 16:
                return 16.0f;
            default:
                return 18.0f;
        }

    }

    /**
     * Inverse of indexToScore. Each threshold sits between two neighbouring table values, so a
     * stored delay goes to the nearest step below the cut-off. For example, 2.5 is below 2.6 and
     * gives 6 (2.0), and 9 is below 11 and gives 13 (10). Only an exact 0 gives index 0, so 0.1
     * gives 1 (0.3).
     */
    private int scoreToIndex(float score) {
        if (score == 0) {
            return 0;
        }
        if (score < 0.4) {
            return 1; // 0.3
        } else if (score < 0.6) {
            return 2; // 0.5
        } else if (score < 0.8) {
            return 3; // 0.7
        } else if (score < 1.1) {
            return 4; // 1.0
        } else if (score < 1.6) {
            return 5; // 1.5
        } else if (score < 2.6) {
            return 6; // 2.0
        } else if (score < 3.6) {
            return 7; // 3.0
        } else if (score < 4.6) {
            return 8; // 4.0
        } else if (score < 5.6) {
            return 9; // 5.0
        } else if (score < 6.6) {
            return 10; // 6.0
        } else if (score < 7.6) {
            return 11; // 7.0
        } else if (score < 8.6) {
            return 12; // 8.0
        } else if (score < 11) {
            return 13; // 10
        } else if (score < 13) {
            return 14; // 12
        } else if (score < 15) {
            return 15; // 14
        } else if (score < 17) {
            return 16; // 16
        }
        // Any value of 17 or more gives 18. indexToScore(18) hits its default and returns 18.0, so
        // that value round-trips.
        return 18; // 18.0
    }
}
