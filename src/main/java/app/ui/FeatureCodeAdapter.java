/*
 * Lists unlock codes held in a JSONArray, one row per code, each with a delete button. Pressing
 * delete removes the code through FeatureUnlocks and then tells the optional listener. Refreshing
 * the list is left to that listener, because this adapter's own array is not changed.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import org.json.JSONArray;

import app.util.DebugLog;
import app.util.FeatureUnlocks;

public class FeatureCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public CodeDeleteListener listener = null;
    /**
     * Starts empty, so the count is 0 before setCodes. setCodes replaces the array without
     * notifying observers.
     */
    private JSONArray codes = new JSONArray();

    @Override
    public FeatureCodeAdapter.FeatureCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feature_code, parent, false);
        return new FeatureCodeViewHolder(view);
    }

    public void setCodes(JSONArray codes) {
        this.codes = codes;
    }

    @Override
    public int getItemCount() {
        return codes.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCode((FeatureCodeViewHolder) holder, position);
    }

    public void bindCode(FeatureCodeViewHolder vh, int i) {
        // optString yields an empty string rather than throwing when the entry is missing.
        String code = codes.optString(i);
        vh.bind(code);
    }

    public interface CodeDeleteListener {
        void onDelete(String code);
    }

    public class FeatureCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private View deleteButton;

        public FeatureCodeViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label_name);
            deleteButton =  itemView.findViewById(R.id.button_delete);
        }

        public void bind(final String code) {
            DebugLog.logInfo("FeatureCode", "SET CODE " + code);
            labelView.setText(code);
            // A fresh listener is attached on each bind, so a recycled row deletes the code it
            // currently shows.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeatureUnlocks.removeUnlockCode(code);
                    if (listener != null) {
                        listener.onDelete(code);
                    }
                }
            });
        }

    }

}
