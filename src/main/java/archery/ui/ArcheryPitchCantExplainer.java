/*
 * Shows a dialog explaining a release problem. The first entry of shots supplies the direction
 * shown in the title and used to choose which shots the spider view draws. The text of every entry
 * becomes a bulleted list. Callers fill the public shots list, whose entries are cast to FormTip,
 * and may set filter and distance before calling show. The spider view receives the chosen shots,
 * takes the tips as hit zones, and redraws once after its first layout.
 */
package archery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcherySpiderView;

import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.FormTip;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.Utilities;

public class ArcheryPitchCantExplainer {

    /**
     * Raw list; show casts each element to FormTip, so any other element type fails with
     * ClassCastException.
     */
    public ArrayList shots = new ArrayList();
    /**
     * When set, it is the only shot drawn, replacing the search through the controller's ends.
     */
    public ArcheryShot filter = null;
    /**
     * Copied into the spider view's sample count when show builds the dialog.
     */
    public int distance = 50;
    private String tag = "ArcheryExplainPitchCant";
    private TextView titleLabel, explainLabel;
    private ArcherySpiderView spiderView;

    public void show(Activity fromActivity) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fromActivity);
        LayoutInflater inflater = fromActivity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.view_archery_explain_pitchcant, null);

        dialogBuilder.setView(dialogLayout);
        final AlertDialog dialog = dialogBuilder.show();

        explainLabel = (TextView) dialogLayout.findViewById(R.id.label_explain);
        titleLabel = (TextView) dialogLayout.findViewById(R.id.label_title);
        spiderView = (ArcherySpiderView) dialogLayout.findViewById(R.id.view_spider);
        spiderView.hidePitchScale = true;
        spiderView.shotModel.sampleCount = distance;

        ArrayList<ArcheryShot> sampleShots = new ArrayList();

        // With an empty shots list the title keeps its layout text, no shots are drawn and the
        // explanation is blanked below.
        if (shots.size() > 0) {
            FormTip tip = (FormTip) shots.get(0);

            String direction = tip.direction;
            String label = Utilities.getStringSafe(R.string.release);
            titleLabel.setText(label + ": " + direction);

            if (filter != null) {
                sampleShots.add(filter);
            } else {
                ArrayList<ArcheryShot> endShots = ArcheryController.getInstance().getEnds();
                for (ArcheryShot shot : endShots) {
                    if (shot.hasProblem(direction)) {
                        sampleShots.add(shot);
                    }
                }
            }
        }

        // The listener removes itself before ticking, so the spider view redraws exactly once,
        // after layout gives it a size; registration is skipped if the observer is no longer
        // alive.
        ViewTreeObserver vto = spiderView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    spiderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    spiderView.onTick();
                }
            });
        }

        spiderView.setShots(sampleShots);
        spiderView.hitZones = shots;
        spiderView.sidebarWidth = 0;

        if (shots.size() == 0) {
            explainLabel.setText("");
        } else {

            // One bullet per tip, separated by a blank line; two tips give a bullet, two newlines,
            // then the second bullet, with no trailing separator.
            StringBuilder builder = new StringBuilder();

            @SuppressWarnings("unchecked")
            Iterator<FormTip> itr = shots.iterator();
            while (itr.hasNext()) {
                FormTip tip = (FormTip) itr.next();

                if (builder.length() > 0) {
                    builder.append("\n\n");
                }

                builder.append("\u2022 " + tip.text);
            }

            explainLabel.setText(builder.toString());
        }


        View doneButton = dialogLayout.findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.hide();
            }
        });
    }
}
