/*
 * Binds the answers of one Step into a RecyclerView list, one row per answer. setAnswers must run
 * before the list asks for its count or view types, because both read the step's answer list
 * directly. Each answer's subItem flag picks its layout. Its holder then shows the answer text
 * plus at most one kind of media: an embedded video, one image, or a pair of images.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.util.ResourceUtils;
import instruction.Answer;
import instruction.Step;
import app.util.DebugLog;

public class AnswersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Step answers;
    private String logTag = "AnswersAdapter";

    public AnswersAdapter(Context context) {
        this.context = context;
    }

    public void bindAnswer(AnswerViewHolder viewHolder, int i) {
        // Called from onBindViewHolder; position i indexes the step's answer list directly.
        viewHolder.bind(answers.answers.get(i));
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for sub-items; every other value falls back to the
        // regular answer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_answer_sub, parent, false);
            return new AnswerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_answer, parent, false);
            return new AnswerViewHolder(view);
        }
    }

    public void setAnswers(Step answers) {
        this.answers = answers;
    }

    @Override
    public int getItemCount() {
        return answers.answers.size();
    }

    // View type 1 uses the sub-answer layout
    @Override
    public int getItemViewType(int position) {
        // An answer with subItem true maps to 1 and any other to 0; onCreateViewHolder switches on
        // these two values only.
        return answers.answers.get(position).subItem ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnswer((AnswerViewHolder) holder, position);
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private View image23Container;
        private WebView video;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the inflated layout lacks a view, which is why bind
            // checks some of these fields before use.
            this.textView = (TextView) itemView.findViewById(R.id.text_answer);
            this.image1 = (ImageView) itemView.findViewById(R.id.image_1);
            this.image2 = (ImageView) itemView.findViewById(R.id.image_2);
            this.image3 = (ImageView) itemView.findViewById(R.id.image_3);
            this.image23Container = itemView.findViewById(R.id.image_2_3_container);
            this.video = (WebView) itemView.findViewById(R.id.video);
            if (this.video != null) {
                // The transparent background lets the row show behind the embedded player, and
                // JavaScript is turned on for the page that bind loads.
                this.video.setBackgroundColor(0x00000000);
                this.video.getSettings().setJavaScriptEnabled(true);
            }
        }

        public void bind(Answer answer) {
            textView.setText(answer.textRes);
            // Holders are recycled, so every media view is hidden first and only the one this
            // answer needs is shown again.
            if (video != null) video.setVisibility(View.GONE);
            if (image1 != null) image1.setVisibility(View.GONE);
            if (image23Container != null) image23Container.setVisibility(View.GONE);
            // A video URL takes precedence over any images; it is placed in a 300 by 165 iframe
            // and loaded as inline HTML.
            if (answer.videoUrl != null) {
                String html = "<html><body style=\"margin:0px;padding:0px;\"><iframe width=\"300\" height=\"165\" src=\"" + answer.videoUrl +
                        "\" frameborder=\"0\" allowfullscreen></body></iframe><html>";
                this.video.loadData(html, "text/html", "utf-8");
                this.video.setVisibility(View.VISIBLE);
            } else if (answer.drawableIds.size() == 1) {
                image1.setVisibility(View.VISIBLE);
                try {
                    // With exactly one id, this loop runs once and sets image1.
                    for (int t = 0; t < answer.drawableIds.size(); t++) {
                        image1.setImageDrawable(ResourceUtils.getDrawable(context, answer.drawableIds.get(t)));
                    }
                } catch (OutOfMemoryError e) {
                    DebugLog.logInfo(logTag, "Out of memory :(");
                }
            } else if (answer.drawableIds.size() == 2) {
                image23Container.setVisibility(View.VISIBLE);
                // For two ids, t = 0 fills image2 and t = 1 fills image3. Each load has its own
                // try, so a failed first image still lets the second one load.
                for (int t = 0; t < answer.drawableIds.size(); t++) {
                    try {
                        if (t == 0) {
                            image2.setImageDrawable(ResourceUtils.getDrawable(context, answer.drawableIds.get(t)));
                        } else {
                            image3.setImageDrawable(ResourceUtils.getDrawable(context, answer.drawableIds.get(t)));
                        }
                    } catch (OutOfMemoryError e) {
                        DebugLog.logInfo(logTag, "Out of memory :(");
                    }
                }
            } else {
                // Zero ids, or three or more, land here, and no image is shown.
                if (image1 != null) image1.setVisibility(View.GONE);
                if (image23Container != null) image23Container.setVisibility(View.GONE);
            }
        }
    }

}
