/*
 * Lists the detection algorithms for one packet type, "H" or "E", with the currently chosen
 * algorithm moved to the top and highlighted. Tapping a row makes that algorithm current. Its
 * score, delay or options buttons open AlgorithmOptionsActivity with the algorithm id in
 * "alg_code". Locally added algorithms can be removed after a confirm dialog. A two-tab packet
 * type toggle appears only when the device reports extended features and the settings say pistol.
 * The list is rebuilt on every resume so that edits made on the options screen show on return.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.bluetooth.MantisDevice;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.training.AppSettings;
import app.ui.MessageDialog;
import app.ui.TabAdapter;
import app.util.PrefsStore;

import app.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AlgorithmSelectionActivity extends BaseActivity {

    private RecyclerView algorithmList;
    private AlgorithmAdapter algorithmAdapter = new AlgorithmAdapter();
    private RecyclerView packetTypeList;
    private TabAdapter packetTypeAdapter;
    /**
     * Holds "H" or "E". It starts from the device's display mode and is changed by the tab toggle.
     */
    private String packetType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithm_selection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        packetType = MantisDevice.getCurrent().getDisplayMode();
        packetTypeList = (RecyclerView) findViewById(R.id.packet_type_toggle);
        // When the toggle is hidden, packetTypeAdapter stays null and packetType keeps the
        // device's mode.
        if (!MantisDevice.getCurrent().hasExtendedFeatures() || !AppSettings.getInstance().isPistol()) {
            packetTypeList.setVisibility(View.GONE);
        } else {
            packetTypeList.setLayoutManager(new GridLayoutManager(this,2));
            packetTypeAdapter = new TabAdapter();
            packetTypeAdapter.setCount(2);
            packetTypeAdapter.setProvider(new TabAdapter.TabProvider() {
                @Override
                public Context getContext() {
                    return AlgorithmSelectionActivity.this;
                }

                @Override
                public Drawable getIcon(int position) {
                    return null;
                }

                @Override
                public String getTitle(int position) {
                    if (position == 1) {
                        return getString(R.string.cyronor_draw_analysis);
                    } else {
                        return getString(R.string.regular_drills);
                    }
                }

                @Override
                public void onTabClick(int position) {
                    // Tab 1 selects "E" and tab 0 selects "H". The list is rebuilt before the tab
                    // highlight moves.
                    if (position == 1) {
                        packetType = "E";
                    } else {
                        packetType = "H";
                    }
                    refreshList();
                    packetTypeAdapter.setSelectedIndex(position);
                }
            });
            packetTypeList.setAdapter(packetTypeAdapter);
            // Any mode other than "H" highlights tab 1.
            packetTypeAdapter.setSelectedIndex(!packetType.equals("H") ? 1 : 0);
        }

        algorithmList = (RecyclerView) findViewById(R.id.list_algorithms);
        algorithmList.setLayoutManager(new GridLayoutManager(this,1));
        algorithmList.setAdapter(algorithmAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Moves the current algorithm to the front. For example, [A, B, C] with C chosen becomes [C,
     * A, B]. If the chosen one is not in the list, remove does nothing and it is still inserted at
     * index 0.
     */
    private void refreshList() {
        DetectionManager manager = DetectionManager.getInstance();
        ArrayList<DetectionAlgorithm> algorithms = DetectionManager.getInstance().listForType(packetType);
        DetectionAlgorithm chosen = manager.getForType(packetType);
        algorithms.remove(chosen);
        algorithms.add(0,chosen);
        algorithmAdapter.setItems(algorithms);
        algorithmAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the active packet type in prefs, then opens the options screen. The "alg_code" key is
     * the one AlgorithmOptionsActivity reads.
     */
    public void openOptions(DetectionAlgorithm algorithm) {
        Log.i("devlog", "Start algorithm options activity");
        PrefsStore.putString2("packet_type_options_selection", packetType);
        Intent intent = new Intent(this, AlgorithmOptionsActivity.class);
        intent.putExtra("alg_code",algorithm.algorithmId);
        startActivity(intent);
    }

    /**
     * On YES the custom algorithm is removed and the list is rebuilt. On NO the dialog closes with
     * no action.
     */
    private void confirmDelete(final DetectionAlgorithm algorithm) {
        MessageDialog.show2(getLayoutInflater(), this, getString(R.string.delete), getString(R.string.are_you_sure),
                getString(R.string.NO), getString(R.string.YES), null,
                new Runnable() {
                    @Override
                    public void run() {
                        DetectionAlgorithm.removeCustom(algorithm);
                        refreshList();
                    }
                });
    }

    /**
     * Makes the given algorithm the current one for the manager and redraws the highlight. Without
     * extended features the screen closes right after the tap.
     */
    public void deleteAlgorithm(DetectionAlgorithm algorithm) {
        DetectionManager.getInstance().setCurrent(algorithm);
        algorithmAdapter.notifyDataSetChanged();
        if (!MantisDevice.getCurrent().hasExtendedFeatures()) {
            finish();
        }
    }

    /**
     * items is a raw list of DetectionAlgorithm that is stored by reference. Callers must call
     * notifyDataSetChanged after setItems.
     */
    public class AlgorithmAdapter extends RecyclerView.Adapter {

        private ArrayList items;

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(ArrayList items) {
            this.items = items;

        }

        public AlgorithmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_algorithm, parent, false);
            return new AlgorithmViewHolder(view);
        }
        
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((AlgorithmViewHolder) viewHolder).bind(((DetectionAlgorithm) this.items.get(position)));
        }

    /**
     * One algorithm row. bind rebuilds its listeners and visibility each time, so a recycled row
     * keeps nothing from its previous item.
     */
    public class AlgorithmViewHolder extends RecyclerView.ViewHolder {
        private View cellSelection;
        private View deleteButton;
        private ImageView iconView;
        private TextView minScoreLabel;
        private View delayButton;
        private View minScoreButton;
        private View optionsButton;
        private TextView titleView;
        private TextView delayLabel;

        public AlgorithmViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            minScoreButton = itemView.findViewById(R.id.min_score_btn);
            minScoreLabel = (TextView) itemView.findViewById(R.id.min_score_label);
            delayButton = itemView.findViewById(R.id.detection_delay_btn);
            delayLabel = (TextView) itemView.findViewById(R.id.detection_delay_label);
            optionsButton = itemView.findViewById(R.id.options_btn);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            cellSelection = itemView.findViewById(R.id.cell_selection);
            deleteButton = itemView.findViewById(R.id.button_delete);
        }

        /**
         * The row is highlighted when it is the same object the manager returns for its packet
         * type.
         */
        public void bind(final DetectionAlgorithm algorithm) {
            DetectionAlgorithm current = DetectionManager.getInstance().getForType(algorithm.packetType);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAlgorithm(algorithm);
                }
            });
            if (current == algorithm) {
                cellSelection.setBackgroundResource(R.color.lightMantisRed);
            } else {
                cellSelection.setBackgroundColor(Color.DKGRAY);
            }
            titleView.setText(algorithm.name);
            minScoreLabel.setText(String.format(Locale.getDefault(), "%d", algorithm.minScore));
            // Each badge appears only when its value is positive. The delay uses one decimal in
            // the device locale, so 1.5 shows as "1.5", or "1,5" in comma locales.
            minScoreButton.setVisibility(algorithm.minScore > 0 ? View.VISIBLE : View.GONE);
            delayLabel.setText(String.format(Locale.getDefault(),"%.1f",algorithm.detectionDelay));
            delayButton.setVisibility(algorithm.detectionDelay > 0 ? View.VISIBLE : View.GONE);
            // The generic options button is hidden only when both values are non-zero. In that
            // case both badges are visible and open the same screen.
            if (algorithm.minScore != 0 && algorithm.detectionDelay != 0) {
                optionsButton.setVisibility(View.GONE);
            } else {
                optionsButton.setVisibility(View.VISIBLE);
            }
            // The first matching test wins, in the order dry, live, CO2. Anything else gets the
            // red X.
            if (algorithm.isDry()) {
                iconView.setImageResource(R.drawable.bullet_dry);
            } else if (algorithm.isLive()) {
                iconView.setImageResource(R.drawable.bullet_live);
            } else if (algorithm.isCo2()) {
                iconView.setImageResource(R.drawable.bullet_co2);
            } else {
                iconView.setImageResource(R.drawable.red_x);
            }
            if (AppSettings.getInstance().isLightTheme()) {
                iconView.setColorFilter(ResourceUtils.getColor(DataController.getInstance().context,R.color.gray), PorterDuff.Mode.MULTIPLY);
            }
            // For "E" algorithms all three option buttons are hidden, whatever the values. Only
            // row selection and delete remain.
            if (algorithm.packetType.equals("E")) {
                minScoreButton.setVisibility(View.GONE);
                delayButton.setVisibility(View.GONE);
                optionsButton.setVisibility(View.GONE);
            }
            minScoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOptions(algorithm);
                }
            });
            delayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOptions(algorithm);
                }
            });
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOptions(algorithm);
                }
            });
            // Only algorithms with fromLocal set show the delete button.
            deleteButton.setVisibility(algorithm.fromLocal ? View.VISIBLE : View.GONE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(algorithm);
                }
            });
        }
    }
}
}
