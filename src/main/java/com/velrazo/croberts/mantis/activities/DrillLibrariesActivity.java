/*
 * Builds a flat list of rows from DrillLibrary, with category headers each followed by their
 * drills, and shows it with an inner adapter that reads the same list. Each edit of the search
 * text rebuilds the rows through loadRows. Tapping a drill row toggles that drill in the library
 * and redraws just that row, whose check is read back from the library.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.training.Drill;
import app.training.DrillLibrary;
import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Chooses which drills the drill list offers: the library's drills by category, each with a check
 * that enables or disables it, and a search over drill titles and category names.
 */
public class DrillLibrariesActivity extends BaseActivity {

	/**
	 * Mixed rows: String entries are category headers and every other entry is a Drill; the
	 * adapter relies on this to pick the layout and the cast.
	 */
	private final ArrayList<Object> rows = new ArrayList<>();
	private final LibraryAdapter adapter = new LibraryAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_drill_libraries);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		RecyclerView list = findViewById(R.id.list_drills);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);

		EditText search = findViewById(R.id.input_search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed first, so leading or trailing spaces do not change the
				// search.
				loadRows(s.toString().trim());
			}
		});
		// Fills the list once with an empty term before anything is typed.
		loadRows("");
	}

	/**
	 * Rows are category names (String) followed by their drills, in the library's category order.
	 */
	private void loadRows(String searchTerm) {
		DrillLibrary library = DrillLibrary.getInstance();
		Map found = library.searchDrills(searchTerm);
		rows.clear();
		// Iterating the library's category names, not the map, fixes the order; for example,
		// categories [A, B] with found {B: [d1, d2]} give rows [B, d1, d2].
		for (String category : (ArrayList<String>) library.getCategoryNames()) {
			ArrayList drills = (ArrayList) found.get(category);
			// Categories with no matching drills are left out, so no header appears without drills
			// under it.
			if (drills == null || drills.isEmpty()) {
				continue;
			}
			rows.add(category);
			rows.addAll(drills);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	private class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int HEADER = 0;
		private static final int DRILL = 1;

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof String ? HEADER : DRILL;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (viewType == HEADER) {
				// ViewHolder is abstract, so an empty anonymous subclass wraps the inflated view.
				return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_drill_library_header, parent, false)) {};
			}
			return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_drill_library, parent, false)) {};
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			Object row = rows.get(position);
			if (row instanceof String) {
				TextView name = holder.itemView.findViewById(R.id.label_category);
				name.setText(DrillLibrary.getInstance().getCategoryDisplayName(DrillLibrariesActivity.this, (String) row));
				return;
			}
			final Drill drill = (Drill) row;
			TextView name = holder.itemView.findViewById(R.id.label_drill_name);
			final CheckBox check = holder.itemView.findViewById(R.id.check_enabled);
			name.setText(drill.getTitle());
			// The check is set from the library on every bind, so a recycled view never keeps
			// another drill's state.
			check.setChecked(DrillLibrary.getInstance().isDrillEnabled(drill.drillId));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DrillLibrary.getInstance().toggleDrill(drill);
					// The position is read at tap time, since the row may have moved after a
					// reload since it was bound.
					notifyItemChanged(holder.getAdapterPosition());
				}
			});
		}

		@Override
		public int getItemCount() {
			return rows.size();
		}
	}
}
