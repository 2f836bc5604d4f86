/*
 * Shows a fixed number of options in a RecyclerView, drawing titles and icons from an
 * OptionProvider and highlighting either one selected index or a set of selected flags. reset must
 * run before the list is shown because the item count reads its array, and configure must precede
 * multi-select binding or setSelected, which read the selection flags. Taps on enabled options go
 * to the provider, which decides the new selection through setSelectedIndex or setSelected; the
 * adapter then redraws every item. Disabled options stay visible at reduced opacity and ignore
 * taps.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

// RecyclerView.Adapter Class

public class OptionAdapter extends RecyclerView.Adapter {

	/**
	 * Selects which highlight rule bind uses: selectedIndex for single choice, selectedFlags for
	 * multi-select.
	 */
	private boolean multiSelect = false;
	/**
	 * Null until configure; bind indexes this and enabledFlags by the same position, so its length
	 * must cover reset's count.
	 */
	private boolean[] selectedFlags = null;
	private boolean[] enabledFlags = null;
	private OptionProvider provider;
	/**
	 * Shared by every item; values 1 to 4 pick matching layouts and any other value a fifth one.
	 */
	private int viewType = 1;
	/**
	 * Index highlighted in single-select mode; it starts at 0, so the first option is highlighted
	 * until changed.
	 */
	private int selectedIndex = 0;

	
	
//---------------------------------------------------------------------
// Enable/Disable
//---------------------------------------------------------------------

	public void disableOption(int index) {

		// Out-of-range indexes are ignored rather than throwing.
		if (index >= 0 && index < this.enabledFlags.length) this.enabledFlags[index] = false;
	}



	public void enableAll() {

		for (var index=0; index<this.enabledFlags.length; ++index) {
			this.enabledFlags[index] = true;
		}
	}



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
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;

		if (viewType==1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_one, parent, false);
		} else if (viewType==2) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_two, parent, false);
		} else if (viewType==3) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_three, parent, false);
		} else if (viewType==4) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_four, parent, false);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_mantest, parent, false);
		}

		return new OptionHolder(view);
	}



	public void bindHolder(OptionHolder holder, int index) {
		holder.bind(index);
	}



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
		OptionHolder optionHolder = (OptionHolder)holder;
		bindHolder(optionHolder, index);
    }



    @Override
    public int getItemCount() {
		// The option count comes from the enabled flags, so reset decides how many options exist;
		// before any reset this dereferences null.
		return this.enabledFlags.length;
    }



	@Override
	public int getItemViewType (int position) {
		// Every position reports the same type, so all items share one layout.
		return this.viewType;
	}




//---------------------------------------------------------------------
// Configuration
//---------------------------------------------------------------------

	public void setProvider(OptionProvider provider) {
		this.provider = provider;
	}



	public void configure(boolean multiSelect, int optionCount) {

		this.multiSelect = multiSelect;
		// A new array is all false, clearing any earlier multi-selection.
		this.selectedFlags = new boolean[optionCount];
	}



	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}



	public void setSelected(int index, boolean selected) {

		// No bounds check here, unlike disableOption; index must lie within configure's count.
		this.selectedFlags[index] = selected;
	}



	public void reset(int optionCount) {

		// A fresh array of the new size, all enabled; selection state is left as it was.
		this.enabledFlags = new boolean[optionCount];
		this.enableAll();
	}



	public void setViewType(int viewType) {
		this.viewType = viewType;
	}



//---------------------------------------------------------------------
// Holder Classes
//---------------------------------------------------------------------

	public class OptionHolder extends RecyclerView.ViewHolder {

		private View itemView;
		private TextView nameLabel;
		private ImageView iconView;



		public OptionHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;

			this.nameLabel = (TextView)itemView.findViewById(R.id.name);
			this.iconView = (ImageView)itemView.findViewById(R.id.icon);
		}



		public void bind(int index) {

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Tapping a disabled option does nothing. The adapter never changes the
					// selection on its own, so the provider must update it for the redraw to show
					// a change.
					if (enabledFlags[index] == false) return;
					if (provider != null) {
						provider.onOptionClick(index);
					}
					notifyDataSetChanged();
				}
			});

			// Without a provider there is no context, and all colour and opacity styling below is
			// skipped.
			var context = (provider != null) ? provider.getContext() : null;

			if (provider != null) {
				if (nameLabel != null) nameLabel.setText(provider.getTitle(index));

				if (iconView != null) {
					var icon = provider.getIcon(index);
					// A null icon collapses the image view so the title can take its space.
					if (icon == null) {
						iconView.setVisibility(View.GONE);
					} else {
						iconView.setVisibility(View.VISIBLE);
						iconView.setImageDrawable(icon);
					}
				}
			}

			// Single-select: the item at selectedIndex gets the red background with white text and
			// icon tint, all others gray; MULTIPLY tints the icon's own colours.
			if (context != null && multiSelect == false) {

				if (selectedIndex == index) {

					itemView.setBackgroundColor(context.getResources().getColor(R.color.mantisRed));
					if (nameLabel != null) nameLabel.setTextColor(context.getResources().getColor(R.color.white));
					if (iconView != null) {
						iconView.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY);
					}

				} else {

					itemView.setBackgroundColor(context.getResources().getColor(R.color.cellGray));
					if (nameLabel != null) nameLabel.setTextColor(context.getResources().getColor(R.color.gray));
					if (iconView != null) {
						iconView.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.MULTIPLY);
					}				}

				// Disabled items fade to 20% opacity; alpha is set on every bind since holders are
				// recycled.
				float alpha = enabledFlags[index] ? 1.0f : 0.2f;
				itemView.setAlpha(alpha);
			}
		
			// Same styling as above, but selection comes from selectedFlags, so several items can
			// be highlighted at once.
			if (context != null && multiSelect == true) {

				if (selectedFlags[index]) {
					itemView.setBackgroundColor(context.getResources().getColor(R.color.mantisRed));
					if (nameLabel != null) nameLabel.setTextColor(context.getResources().getColor(R.color.white));
					if (iconView != null) {
						iconView.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.MULTIPLY);
					}

				} else {
					itemView.setBackgroundColor(context.getResources().getColor(R.color.cellGray));
					if (nameLabel != null) nameLabel.setTextColor(context.getResources().getColor(R.color.gray));
					if (iconView != null) {
						iconView.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.MULTIPLY);
					}				
				}

				float alpha = enabledFlags[index] ? 1.0f : 0.2f;
				itemView.setAlpha(alpha);
			}
		}
	}



//---------------------------------------------------------------------
// Provider
//---------------------------------------------------------------------

	public interface OptionProvider {

		/**
		 * Supplies the context used for colours; returning null turns off styling.
		 */
		public Context getContext();
		public String getTitle(int index);
		public Drawable getIcon(int index);
		/**
		 * Called only for enabled options.
		 */
		public void onOptionClick(int index);
	}
}
