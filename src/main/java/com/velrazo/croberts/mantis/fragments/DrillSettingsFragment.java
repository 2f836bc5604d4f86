/*
 * Shows the settings of the active drill as a full-screen dialog holding one RecyclerView, with
 * one row per DrillSetting in `options`. Each row's layout and holder class come from that
 * setting's `value`. Rows write straight into the shared `settings` drill as sliders move, except
 * the buzzer-delay row, which writes to AppSettings. Button rows open child dialogs through the
 * child fragment manager; their listeners update the drill and then refresh just the affected row
 * through notifyOptionChanged. `setSettings` must fill `options` before the dialog resumes, or it
 * closes itself at once, and an explain toggle redraws every row as a plain description.
 */
package com.velrazo.croberts.mantis.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.compare.BbxParamsDialog;
import app.core.DataController;
import dialogs.AddStepDialog;
import dialogs.ParTimeDialog;
import dialogs.StepItem;
import app.stance.StepNames;
import app.training.AppSettings;
import app.training.BbxDrill;
import app.training.Drill;
import app.training.DrillSetting;
import app.ui.OptionAdapter;
import app.util.Utilities;

import java.util.ArrayList;

public class DrillSettingsFragment extends DialogFragment implements View.OnClickListener {

    private String logTag = "DrillSettingsFragment";
    /**
     * Rows shown by the list, in display order; filled only by setSettings, so it stays empty
     * until that is called.
     */
    private ArrayList<DrillSetting> options = new ArrayList<>();
    /**
     * Replaced by toggleExplain, so code that notifies the list must read this field at call time
     * rather than keep an older reference.
     */
    private OptionsAdapter adapter = new OptionsAdapter();
    /**
     * Called at most once, on the Done button, and then cleared.
     */
    public OnDoneListener listener;

    /**
     * The drill every row reads and edits; onCreateView reassigns it from DataController and
     * ChoiceHolder may swap it for a new preset drill.
     */
    private Drill settings = new Drill();
    /**
     * When true, onCreateViewHolder ignores the view type and builds description rows only.
     */
    private boolean explainMode = false;

    /**
     * Flips explain mode and swaps in a new adapter. Explain mode is not part of the view type, so
     * reusing held rows would keep the old layout; setting a fresh adapter drops those holders and
     * makes onCreateViewHolder build rows for the new mode. Needs the fragment's view to exist.
     */
    private void toggleExplain() {

        explainMode = !explainMode;
        adapter = new OptionsAdapter();

        RecyclerView optionsList = getView().findViewById(R.id.list_options);
        optionsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the par-time editor, first removing any earlier one with the same tag.
     * show(transaction, tag) commits the transaction, so the back-stack entry added here goes with
     * it.
     */
    private void showParTimeDialog() {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("par_time");

        if (fragment != null)
            transaction.remove(fragment);

        transaction.addToBackStack(null);

        ParTimeDialog dialog = new ParTimeDialog();
        dialog.drill = this.settings;

        // Hands the dialog the par-time row; if `options` has no such row, dialog.setting is left
        // as the dialog's default.
        for (DrillSetting option: options)
            if (option.value == DrillSetting.parTime) {
                dialog.setting = option;
                break;
            }

        dialog.listener = new ParTimeDialog.TimeListener() {
            @Override
            public void onTimeSet(float parTime) {

                // Saves the time on the drill, then redraws only the par-time row so ParTimeHolder
                // re-reads getParTime.
                settings.setParTime(parTime);
                notifyOptionChanged(DrillSetting.parTime);
            }
        };

        dialog.show(transaction, "par_time");
    }

    /**
     * In explain mode the Reset button only leaves explain mode and the drill is not touched.
     * Otherwise the drill's values go back through DrillSetting.resetSettings and its settings are
     * rebuilt before every row is redrawn.
     */
    private void resetSettings() {

        if (explainMode) {
            toggleExplain();
        } else {
            DrillSetting.resetSettings(settings);
            settings.setSettings(settings.buildSettings());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Paints both the track and the thumb with the app's red, using SRC_IN so the drawables keep
     * their shapes but take the single colour.
     */
    private void tintSlider(SeekBar slider) {

        slider.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mantisRed),
                PorterDuff.Mode.SRC_IN);
        slider.getThumb().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Finds the first row whose setting value matches and redraws just that row; nothing happens
     * if no row matches.
     */
    private void notifyOptionChanged(int value) {

        for (int i = 0; i < this.options.size(); i++) {
            if (this.options.get(i).value == value) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Opens the transition, overtravel and delay par editor. The active drill must be a BbxDrill,
     * since the cast throws otherwise; this dialog is reached from BbxSummaryHolder's button.
     */
    public void showBbxParamsDialog() {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("bbx_pars");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        BbxParamsDialog dialog = new BbxParamsDialog();
        dialog.settings = (BbxDrill)this.settings;

        dialog.listener = new BbxParamsDialog.BbxListener() {
            @Override
            public void onValuesChosen(int transition, int overTravel, int delay) {

                ((BbxDrill)settings).setTransitionPar(transition);
                ((BbxDrill)settings).setOvertravelPar(overTravel);
                ((BbxDrill)settings).setDelayPar(delay);

                // The BBX summary is drawn in the row whose view type is passingScore (see
                // onCreateViewHolder), so that is the row refreshed here.
                notifyOptionChanged(DrillSetting.passingScore);
            }
        };

        dialog.show(transaction, "bbx_pars");
    }

    /**
     * Builds one StepItem per preset position, with only the preset equal to the drill's current
     * ready position pre-selected. getReadyPosition must not return null, since equals is called
     * on it.
     */
    public void showAddStepDialog() {

        final String[] presets = this.settings.getPresetOptions();
        ArrayList<StepItem> items = new ArrayList<>();
        String ready = this.settings.getReadyPosition();

        for (int i = 0; i < presets.length; i += 1) {
            StepItem item = new StepItem(presets[i], StepNames.label(getContext(), presets[i]));
            item.selected = ready.equals(presets[i]);
            items.add(item);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("add_step");

        if (fragment != null)
            transaction.remove(fragment);

        transaction.addToBackStack(null);

        final AddStepDialog dialog = new AddStepDialog();
        dialog.items = items;

        dialog.listener = new AddStepDialog.StepListener() {
            @Override
            public void onStepPicked(StepItem item) {

                // Closes the picker before saving, then stores the chosen position and redraws the
                // ready-position row.
                dialog.dismiss();
                settings.setReadyPosition(item.position);
                notifyOptionChanged(DrillSetting.readyPosition);
            }
        };

        dialog.show(transaction, "add_step");
    }

    /**
     * Adapter over `options`. The view type of each row is its setting's `value`, which picks both
     * the layout and the holder class; every holder binds through SettingHolder.bind.
     */
    public class OptionsAdapter extends RecyclerView.Adapter {

        @Override
        public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Explain mode wins over every view type, so all rows share the description layout
            // until toggleExplain swaps the adapter.
            if (explainMode) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_explain, parent, false);
                return new ExplainHolder(contactView);

            } else if (viewType == DrillSetting.targetDelay) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_slider, parent, false);
                return new TransitionHolder(contactView);

            } else if (viewType == DrillSetting.buzzerDelay) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_slider, parent, false);
                return new RangeHolder(contactView);

            } else if (viewType == DrillSetting.parTime) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_button, parent, false);
                return new ParTimeHolder(contactView);

            } else if (viewType == DrillSetting.shotCount) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_slider, parent, false);
                return new LimitHolder(contactView);

            } else if (viewType == DrillSetting.repeat) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_slider, parent, false);
                return new ValueHolder(contactView);

            } else if (viewType == DrillSetting.difficulty) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_button, parent, false);
                return new EmptyButtonHolder(contactView);

            } else if (viewType == DrillSetting.passingScore) {
                // The layout for this view type depends on isHoldOnly at creation time: a summary
                // button for hold-only drills, a passing-score slider for the rest.
                if (settings.isHoldOnly()) {
                    View contactView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_drill_settings_button, parent, false);
                    return new BbxSummaryHolder(contactView);

                } else {
                    View contactView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_drill_settings_slider, parent, false);
                    return new TravelHolder(contactView);
                }

            } else if (viewType == DrillSetting.stanceTime) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_buttons, parent, false);
                return new ChoiceHolder(contactView);

            } else if (viewType == DrillSetting.DISTANCE) {
                View contactView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_drill_settings_slider, parent, false);
                return new IntSliderHolder(contactView);

            } else {
                // Every value not matched above, including any new one, gets the ready-position
                // step picker.
                View contactView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_drill_settings_button, parent, false);
                return new AddStepHolder(contactView);
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the setting's value unchanged, which is the key onCreateViewHolder switches
            // on.
            return options.get(position).value;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((SettingHolder) viewHolder, position);
        }

        public void bindItem(SettingHolder viewHolder, int position) {

            viewHolder.bind(options.get(position));
        }

        /**
         * Row used in explain mode: the setting's name plus its description text.
         */
        public class ExplainHolder extends SettingHolder {

            protected TextView explainText;

            public ExplainHolder(View itemView) {

                super(itemView);

                explainText = itemView.findViewById(R.id.label_description);
            }

            @Override
            public void bind(final DrillSetting setting) {
                super.bind(setting);

                // A resource id of 0 means the setting has no description, so the text is cleared
                // instead of being looked up; a recycled row would otherwise keep the previous
                // text.
                if (setting.descriptionResId == 0)
                    explainText.setText("");
                else
                    explainText.setText(setting.descriptionResId);
            }
        }

        /**
         * Base for slider rows. The seek bar always starts at 0, so progress is an offset from
         * setting.minValue; subclasses add minValue back when storing and subtract it when
         * positioning.
         */
        public abstract class SliderHolder extends SettingHolder {

            protected TextView valueText;
            protected SeekBar slider;

            public SliderHolder(View itemView) {

                super(itemView);

                valueText = itemView.findViewById(R.id.label_value);
                slider = itemView.findViewById(R.id.slider_value);
                tintSlider(this.slider);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                // For example, minValue 1 and maxValue 10 give a max of 9, and progress 0 stands
                // for 1.
                this.slider.setMax(setting.maxValue - setting.minValue);
            }
        }

        /**
         * Edits the drill's delay window, stored in seconds while the slider counts hundredths.
         */
        public class TransitionHolder extends SliderHolder {

            public TransitionHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                // Sets the text and thumb from the stored value before the new listener is
                // attached.
                this.setValueText(settings.getDelayWindow(), true);

                this.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Only multiples of 5 hundredths are stored. For example, minValue 50 and
                        // progress 25 give 75, which is kept as 0.75s, while progress 26 gives 76
                        // and is ignored.
                        if ((setting.minValue + progress) % 5 == 0) {
                            settings.setDelayWindow((setting.minValue + progress) / 100.0f);
                            setValueText(settings.getDelayWindow(), false);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            /**
             * Formats the value with two decimals plus "s". When isPosition is true it also moves
             * the thumb, turning seconds back into hundredths less minValue: 0.75s with minValue
             * 50 gives progress 25.
             */
            public void setValueText(float delayWindow, boolean isPosition) {

                this.valueText.setText(Utilities.twoDecimalFormat.format(delayWindow) + "s");

                if (isPosition)
                    this.slider.setProgress(
                            (int) ((delayWindow * 100) - setting.minValue));
            }
        }

        /**
         * Edits the random buzzer delay window. The value lives in the AppSettings singleton, not
         * in the drill, with a separate setting for slow-cadence drills.
         */
        public class RangeHolder extends SliderHolder {

            public RangeHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                if (settings.slowCadence)
                    this.setRangeText(AppSettings.getInstance().getReloadBeepDelay(), true);
                else
                    this.setRangeText(AppSettings.getInstance().getBeepDelay(), true);

                this.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // The slider picks the lower bound in whole seconds and stores it
                        // immediately on every progress change.
                        int rangeMin = setting.minValue + progress;
                        if (settings.slowCadence)
                            AppSettings.getInstance().setReloadBeepDelay(rangeMin);
                        else
                            AppSettings.getInstance().setBeepDelay(rangeMin);

                        setRangeText(rangeMin, false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            /**
             * Shows a window three seconds wide starting at rangeMin: 2 gives "2s - 5s". setSlider
             * positions the thumb at rangeMin less minValue.
             */
            public void setRangeText(int rangeMin, boolean setSlider) {

                this.valueText.setText(rangeMin + "s - " + (rangeMin + 3) + "s");

                if (setSlider)
                    this.slider.setProgress(rangeMin - setting.minValue);
            }
        }

        /**
         * Base for rows that show a value and open an editor from a "more" button.
         */
        public abstract class ButtonHolder extends SettingHolder {

            protected View moreButton;
            protected TextView valueText;
            protected TextView describeText;

            public ButtonHolder(View itemView) {

                super(itemView);

                moreButton = itemView.findViewById(R.id.button_more_buttons);
                valueText = itemView.findViewById(R.id.label_value);
                describeText = itemView.findViewById(R.id.label_describe);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);
                // Shown again on each bind because ParTimeHolder hides it after this call.
                describeText.setVisibility(View.VISIBLE);

                if (setting.enabled) {
                    this.moreButton.setEnabled(false);
                    this.valueText.setAlpha(0.5f);
                } else {
                    this.moreButton.setEnabled(true);
                    this.valueText.setAlpha(1.0f);
                }
            }
        }

        /**
         * Shows the par time and opens showParTimeDialog from its button.
         */
        public class ParTimeHolder extends ButtonHolder {

            public ParTimeHolder(View itemView) {

                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                describeText.setVisibility(View.GONE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showParTimeDialog();
                    }
                });

                this.setTimeText(settings.getParTime());
            }

            /**
             * Both null and 0 are shown as the "none" string; any other value shows with two
             * decimals and "s", as in 1.50s.
             */
            public void setTimeText(Float parTime) {

                if (parTime == null || parTime == 0.0f) {
                    this.valueText.setText(R.string.none);
                } else {
                    this.valueText.setText(Utilities.twoDecimalFormat.format(parTime) + "s");
                }
            }
        }

        /**
         * Edits how many shots the drill allows, where a stored -1 means no limit.
         */
        public class LimitHolder extends SliderHolder {

            public LimitHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                // Overrides the offset max set by SliderHolder: here progress equals the shot
                // count directly, with 0 as the no-limit position.
                this.slider.setMax(setting.maxValue);
                this.slider.setEnabled(!setting.enabled);
                this.setLimitText(settings.getShotsAllowed(), true);

                this.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Progress 0 is stored as -1, the no-limit marker; any other progress is
                        // stored as the count.
                        settings.setShotsAllowed(progress <= 0 ? -1 : progress);
                        setLimitText(settings.getShotsAllowed(), false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            /**
             * Any limit of 0 or below shows the "no limit" string and puts the thumb at 0; for
             * example 5 shows "5" with the thumb at 5.
             */
            public void setLimitText(int limit, boolean setSlider) {

                if (limit <= 0)
                    this.valueText.setText(R.string.no_limit);
                else
                    this.valueText.setText("" + limit);

                if (setSlider)
                    this.slider.setProgress(limit <= 0 ? 0 : limit);
            }
        }

        /**
         * Edits the drill's repeat count, offset by minValue like the other sliders.
         */
        public class ValueHolder extends SliderHolder {

            public ValueHolder(View itemView) {

                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                this.slider.setMax(setting.maxValue - setting.minValue);

                this.setValueText(settings.getRepeatCount(), true);

                this.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Ignores changes made by code, such as setProgress during bind, so only
                        // user drags are written to the drill.
                        if (!fromUser)
                            return;

                        settings.setRepeatCount(progress + setting.minValue);
                        setValueText(settings.getRepeatCount(), false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            /**
             * With minValue 1, a repeat count of 3 shows "3" and puts the thumb at progress 2.
             */
            public void setValueText(int value, boolean setSlider) {

                this.valueText.setText(String.valueOf(value));

                if (setSlider)
                    this.slider.setProgress(value - setting.minValue);
            }
        }

        /**
         * Difficulty row: only the shared label and button state from ButtonHolder are applied.
         */
        public class EmptyButtonHolder extends ButtonHolder {

            public EmptyButtonHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {
                super.bind(setting);
            }
        }

        /**
         * Summary row for hold-only drills listing the BBX pars, with a button to edit them.
         */
        public class BbxSummaryHolder extends ButtonHolder {

            public BbxSummaryHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);
                this.describeText.setText("");

                // The summary is written only when the drill really is a BbxDrill; otherwise the
                // value text keeps whatever it held before.
                if (settings instanceof BbxDrill)
                    this.valueText.setText(this.summarize((BbxDrill) settings));

                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBbxParamsDialog();
                    }
                });
            }

            /**
             * Lists only the pars above 0, joined by " : ". For example, transition 3, overtravel
             * 0 and delay 2 give "<transition label>: 3 : <delay label>: 2". When all three are 0
             * or below, the result is the "none" string.
             */
            public String summarize(BbxDrill drill) {

                int trans = drill.getTransitionPar();
                int over = drill.getOvertravelPar();
                int delay = drill.getDelayPar();
                StringBuilder summary = new StringBuilder();

                if (trans > 0) {
                    String textItem = getString(R.string.transition) + ": " + trans;
                    summary.append(textItem);
                }

                if (over > 0) {

                    // The separator is added only when an earlier part was written, so no leading
                    // " : " appears.
                    if (summary.length() > 0)
                        summary.append(" : ");

                    String textItem = getString(R.string.over_travel) + ": " + over;
                    summary.append(textItem);
                }

                if (delay > 0) {

                    if (summary.length() > 0)
                        summary.append(" : ");

                    String textItem = getString(R.string.delay) + ": " + delay;
                    summary.append(textItem);
                }

                if (summary.length() == 0)
                    summary.append(getString(R.string.none));

                return summary.toString();
            }
        }

        /**
         * Passing-score slider for drills that are not hold-only. Progress is offset by minValue,
         * and the slider is dimmed when disabled.
         */
        public class TravelHolder extends SliderHolder {

            public TravelHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                slider.setMax(setting.maxValue - setting.minValue);
                slider.setEnabled(!setting.enabled);
                slider.setAlpha(slider.isEnabled() ? 1.0f : 0.5f);
                setTravelText(settings.getPassingScore(), true);

                slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Stores progress plus minValue, then shows the stored value back.
                        settings.setPassingScore(progress + setting.minValue);
                        setTravelText(settings.getPassingScore(), false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            /**
             * Scores of 0 or below show the "none" string; when setSlider is true the thumb moves
             * to the score less minValue.
             */
            public void setTravelText(int angle, boolean setSlider) {

                if (angle <= 0)
                    this.valueText.setText(R.string.none);
                else
                    this.valueText.setText(String.valueOf(angle));

                if (setSlider)
                    this.slider.setProgress(angle - setting.minValue);
            }
        }

        /**
         * Edits the drill's distance as a whole number offset by minValue.
         */
        public class IntSliderHolder extends SliderHolder {

            public IntSliderHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                this.setIntText(settings.getDistance(), true);

                this.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // For example, minValue 5 and progress 10 store a distance of 15.
                        int value = setting.minValue + progress;
                        settings.setDistance(value);
                        setIntText(value, false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }

            /**
             * Shows the number as is and, when asked, moves the thumb to distance less minValue.
             */
            public void setIntText(int distance, boolean setSlider) {

                this.valueText.setText(String.valueOf(distance));

                if (setSlider)
                    this.slider.setProgress(distance - setting.minValue);
            }
        }

        /**
         * Shows the drill's ready position with a title and label from StepNames, and opens
         * showAddStepDialog from its button.
         */
        public class AddStepHolder extends ButtonHolder {

            String[] presets = settings.getPresetOptions();

            public AddStepHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                // Read from the fragment's current drill at each bind, so a new preset's position
                // shows after the list is redrawn.
                String ready = DrillSettingsFragment.this.settings.getReadyPosition();
                describeText.setText(StepNames.title(ready));

                valueText.setText(StepNames.label(getContext(), ready));
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddStepDialog();
                    }
                });
            }
        }

        /**
         * A single grid row of stance presets, one column per allowed stance; picking one can
         * replace the whole drill.
         */
        public class ChoiceHolder extends OptionsListHolder {

            /**
             * Field initialisers run right after the super constructor, so `choices` is set before
             * the constructor body below uses it.
             */
            String[] choices = settings.getAllowedStances();

            public ChoiceHolder(View itemView) {

                super(itemView);

                // This `adapter` is the holder's own OptionAdapter inherited from
                // OptionsListHolder, not the fragment's list adapter.
                adapter = new OptionAdapter();
                adapter.reset(choices.length);
                adapter.setViewType(4);
                adapter.setProvider(new OptionAdapter.OptionProvider() {

                    @Override
                    public String getTitle(int index) {
                        return Drill.getLabel(DrillSettingsFragment.this.getContext(), choices[index]);
                    }

                    @Override
                    public Context getContext() {
                        return DrillSettingsFragment.this.getContext();
                    }

                    @Override
                    public Drawable getIcon(int index) {
                        return null;
                    }

                    @Override
                    public void onOptionClick(int index) {

                        // setPreset may return a new drill. If it does, the display delegate and
                        // step listener move to it and are cleared on the old drill, so only one
                        // drill holds them; a null result keeps the current drill.
                        Drill newDrill = settings.setPreset(choices[index]);
                        if (newDrill != null) {
                            newDrill.displayDelegate = settings.displayDelegate;
                            newDrill.stepListener = settings.stepListener;

                            settings.displayDelegate = null;
                            settings.stepListener = null;
                        } else
                            newDrill = settings;

                        // The chosen drill becomes the active one app-wide, and setSettings
                        // rebuilds `options` from it, since a new preset can bring a different set
                        // of rows.
                        DataController.getInstance().setDetectionController(newDrill);
                        setSettings(newDrill);

                        // Named in full because the bare name would mean the holder's
                        // OptionAdapter; redrawing everything is needed as the row list itself may
                        // have changed.
                        DrillSettingsFragment.this.adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void bind(final DrillSetting setting) {

                super.bind(setting);

                // Marks the saved preset as selected; getSavedPreset must not return null. If no
                // choice matches, the selection is left unchanged.
                String stance = settings.getSavedPreset();

                for (int i = 0; i < choices.length; i += 1) {

                    if (stance.equals(choices[i])) {
                        this.adapter.setSelectedIndex(i);
                        break;
                    }
                }

                // Gives the grid as many columns as there are choices, so every stance sits on one
                // line.
                optionsList.setLayoutManager(
                        new GridLayoutManager(getContext(), choices.length));
                optionsList.setAdapter(this.adapter);
            }
        }

        /**
         * Base for rows that hold a nested RecyclerView of choices.
         */
        public abstract class OptionsListHolder extends SettingHolder {

            protected TextView valueText;
            protected TextView describeText;
            protected RecyclerView optionsList;
            /**
             * Default adapter, replaced by subclasses such as ChoiceHolder in their constructors.
             */
            protected OptionAdapter adapter = new OptionAdapter();

            public OptionsListHolder(View itemView) {

                super(itemView);

                valueText = itemView.findViewById(R.id.label_value);
                describeText = itemView.findViewById(R.id.label_describe);
                optionsList = itemView.findViewById(R.id.list_options);
            }
        }
    }

    public interface OnDoneListener {
        void onDone();
    }

    /**
     * Base of every row holder; bind sets the label and keeps the setting. Subclass helpers read
     * `setting.minValue`, so they must run after super.bind.
     */
    public abstract class SettingHolder extends RecyclerView.ViewHolder {

        protected TextView label;
        protected DrillSetting setting;

        public SettingHolder(View itemView) {

            super(itemView);

            label = itemView.findViewById(R.id.label_setting);
        }

        public void bind(final DrillSetting setting) {
            // Kept so that later calls, like the seek-bar helpers, use the setting of the row now
            // shown rather than a recycled one.
            this.setting = setting;
            this.label.setText(setting.nameResId);
        }
    }

    public DrillSettingsFragment() {
    }

    /**
     * Sets the drill whose settings are listed. It rebuilds the drill's settings and takes its
     * sub-drills as the rows. It does not redraw the list, so callers that change drills after the
     * view exists must notify the adapter.
     */
    public void setSettings(Drill target) {

        this.settings = target;
        this.settings.setSettings(this.settings.buildSettings());

        this.options = this.settings.getSubDrills();

        // A null list becomes empty, which onResume treats as nothing to show.
        if (this.options == null)
            this.options = new ArrayList<>();
    }

    @Override
    public void onResume() {

        super.onResume();

        // With no rows there is nothing to edit, so the dialog closes as soon as it resumes; this
        // happens whenever setSettings was never called.
        if (this.options.size() == 0) {
            dismiss();
        }
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_drill_settings, container, false);
        // Takes the active drill from DataController again, replacing any drill passed to
        // setSettings. `options` is not rebuilt here and keeps the rows from that earlier call.
        Drill active = DataController.getInstance().getDetectionController();

        this.settings = active;
        this.settings.setSettings(this.settings.buildSettings());

        view.findViewById(R.id.button_reset).setOnClickListener(this);
        view.findViewById(R.id.button_done).setOnClickListener(this);
        view.findViewById(R.id.button_explain).setOnClickListener(this);

        RecyclerView optionsList = view.findViewById(R.id.list_options);
        // Uses the adapter as it stands when the view is built; toggleExplain sets a new one
        // later.
        optionsList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_reset: {
                this.resetSettings();
                break;
            }
            case R.id.button_done: {

                // Notifies the caller once, then drops the reference so a later click cannot
                // notify it again before the dialog closes.
                if (listener != null)
                    listener.onDone();

                listener = null;
                dismiss();

                break;
            }
            case R.id.button_explain: {
                toggleExplain();
                break;
            }
        }
    }
}
