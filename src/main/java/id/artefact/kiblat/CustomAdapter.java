package id.artefact.kiblat;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** The related posts' adapter: each map's values go into the row's views, key by key. */
public class CustomAdapter extends SimpleAdapter {

	/**
	 * Adds nothing to SimpleAdapter: the value under key from[i] goes into view to[i].
	 */
	public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
