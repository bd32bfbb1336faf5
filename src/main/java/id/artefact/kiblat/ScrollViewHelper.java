package id.artefact.kiblat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ScrollViewHelper {

	/** A list inside a ScrollView shows only one row: give it the height of all its rows. */
	public static void getListViewSize(ListView list) {
		ListAdapter adapter = list.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// measure(0, 0) is UNSPECIFIED both ways, which gives each row its natural height.
			row.measure(0, 0);
			totalHeight += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Dividers sit between rows: 3 rows of 40 px with 2 px dividers give 124. An empty list
		// gets 0.
		params.height = totalHeight + list.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		list.setLayoutParams(params);
	}
}
