/*
 * Shows a row of tabs whose titles and icons come from a TabProvider, with an indicator under the
 * selected one. setCount sets how many tabs exist without refreshing, while setSelectedIndex
 * refreshes by itself. A tap only reports the index to the provider and redraws; the indicator
 * moves once the provider calls setSelectedIndex.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.util.ThemeViews;

// RecyclerView.Adapter Class

public class TabAdapter extends RecyclerView.Adapter {

	/**
	 * Zero until setCount, so no tabs are shown before it is called.
	 */
	private int count = 0;
	private int selectedIndex = 0;
	private TabProvider provider;

	

//---------------------------------------------------------------------
// Properties
//---------------------------------------------------------------------

    public int getSelectedIndex() {
		return this.selectedIndex;
	}



//---------------------------------------------------------------------
// RecyclerView.Adapter default method implementations
//---------------------------------------------------------------------

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab, parent, false);
		return new TabHolder(view);
	}



	public void bindHolder(TabHolder holder, int index) {
		holder.bind(index);
	}



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
		TabHolder tabHolder = (TabHolder)holder;
		bindHolder(tabHolder, index);
    }



    @Override
    public int getItemCount() {
		return this.count;
    }



//---------------------------------------------------------------------
// Configuration
//---------------------------------------------------------------------

	public void setProvider(TabProvider provider) {
		this.provider = provider;
	}



	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		// Rebinds every tab so the old indicator hides and the new one shows.
		this.notifyDataSetChanged();
	}



	public void setCount(int count) {
		this.count = count;
	}



//---------------------------------------------------------------------
// Holder Classes
//---------------------------------------------------------------------

	public class TabHolder extends RecyclerView.ViewHolder {

		private TextView nameLabel;
		private ImageView iconView;
		private View indicator;



		public TabHolder(View itemView) {
			super(itemView);

			this.nameLabel = (TextView)itemView.findViewById(R.id.name);
			this.iconView = (ImageView)itemView.findViewById(R.id.icon);
			this.indicator = itemView.findViewById(R.id.selection_indicator);
		}



		public void bind(int index) {

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The redraw leaves selectedIndex unchanged; only the provider can move it.
					if (provider != null) provider.onTabClick(index);
					notifyDataSetChanged();
				}
			});

			// A null provider or context skips the indicator and tint updates below.
			var context = (provider != null) ? provider.getContext() : null;
			if (provider != null) {
				if (nameLabel != null) nameLabel.setText(provider.getTitle(index));

				if (iconView != null) {
					var icon = provider.getIcon(index);
					if (icon == null) {
						iconView.setVisibility(View.GONE);
					} else {
						iconView.setVisibility(View.VISIBLE);
						iconView.setImageDrawable(icon);
					}
				}
			}

			if (context != null) {

				// Both branches tint text and icon with the same theme colour, so only the
				// indicator tells the selected tab apart; INVISIBLE keeps its space so the tabs do
				// not shift.
				if (selectedIndex == index) {
					indicator.setVisibility(View.VISIBLE);
					if (nameLabel != null) {
						nameLabel.setTextColor(ThemeViews.getThemeTintColor());
					}
					if (iconView != null) {
						iconView.setColorFilter(ThemeViews.getThemeTintColor(), PorterDuff.Mode.MULTIPLY);
					}
				} else {
					indicator.setVisibility(View.INVISIBLE);
					if (nameLabel != null) {
						nameLabel.setTextColor(ThemeViews.getThemeTintColor());
					}
					if (iconView != null) {
						iconView.setColorFilter(ThemeViews.getThemeTintColor(), PorterDuff.Mode.MULTIPLY);
					}
				}
			}
		}
	}



//---------------------------------------------------------------------
// Provider
//---------------------------------------------------------------------

	public interface TabProvider {

		/**
		 * Supplies the context; returning null turns off indicator and tint updates.
		 */
		public Context getContext();
		public String getTitle(int index);
		public Drawable getIcon(int index);
		public void onTabClick(int index);
	}
}
