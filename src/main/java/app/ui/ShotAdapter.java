/*
 * Lists shots as numbered cells and marks one selected position with a shared drawable background.
 * setShots and setSelectedPosition only store values and leave the refresh to the caller, while a
 * tap moves the selection itself, tells the ShotListener and redraws all cells so the old
 * highlight clears.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.AutoResizeTextView;

import app.training.Shot;

import java.util.ArrayList;

public class ShotAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from setShots; elements are cast to Shot when bound.
     */
    private ArrayList shots = new ArrayList<Shot>();
    private ShotListener listener;
    /**
     * Loaded once from the constructor's context and reused as the background of whichever cell is
     * selected.
     */
    private Drawable placeholder;
    /**
     * Starts at 0, so the first shot is highlighted until changed.
     */
    private int selectedPosition = 0;



//---------------------------------------------------------------------
// Constructors
//---------------------------------------------------------------------

    public ShotAdapter(Context context) {

        this.placeholder = ContextCompat.getDrawable(context, R.drawable.number_btn);
    }



//---------------------------------------------------------------------
// Properties
//---------------------------------------------------------------------

    public int getSelectedPosition() {
        return this.selectedPosition;
    }



//---------------------------------------------------------------------
// RecyclerView.Adapter default method implementations
//---------------------------------------------------------------------

    public void bindHolder(ShotHolder holder, int index) {
        holder.bind((Shot)this.shots.get(index), index);
    }



    @Override
    public ShotHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shot, parent, false);
        return new ShotHolder(view);
    }



//---------------------------------------------------------------------
// Configuration
//---------------------------------------------------------------------

    public void setListener(ShotListener listener) {
        this.listener = listener;
    }



    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }



    /**
     * No refresh happens here; the caller must notify the adapter after replacing the list.
     */
    public void setShots(ArrayList shots) {
        this.shots = shots;
    }



//---------------------------------------------------------------------
// RecyclerView.Adapter default method implementations
//---------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return this.shots.size();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        var shotHolder = (ShotHolder)holder;
        bindHolder(shotHolder, index);
    }



//---------------------------------------------------------------------
// Holder Class
//---------------------------------------------------------------------

    public class ShotHolder extends RecyclerView.ViewHolder {

        private AutoResizeTextView numberLabel;



        public ShotHolder(View itemView) {
            super(itemView);

            this.numberLabel = (AutoResizeTextView)itemView.findViewById(R.id.shot_number);
        }



        public void bind(Shot shot, int index) {
            
            // A defaultIndex of -1 means numbering by position, one-based: position 0 shows 1 and
            // position 4 shows 5. Any other value is shown as it is, so a defaultIndex of 7 shows
            // 7 wherever the shot sits.
            if (shot.defaultIndex == -1) {
                this.numberLabel.setText("" + (index + 1));
            } else {
                this.numberLabel.setText("" + shot.defaultIndex);
            }

            // The background is cleared on other cells because a recycled cell may still hold the
            // highlight.
            if (selectedPosition == index) {
                numberLabel.setBackground(placeholder);
            } else {
                numberLabel.setBackground(null);
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The selection is stored before the listener runs, so getSelectedPosition
                    // inside the callback already returns the tapped position; every cell is then
                    // rebound because the previously selected one must lose its background.
                    selectedPosition = index;
                    if (listener != null) listener.onShotSelected(shot);
                    notifyDataSetChanged();
                }
            });
        }
    }



//---------------------------------------------------------------------
// ShotListener Interface
//---------------------------------------------------------------------

    public interface ShotListener {

        public void onShotSelected(Shot shot);
    }
}
