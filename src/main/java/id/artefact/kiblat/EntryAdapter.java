/*
 * Turns the side menu's Item list into rows of two kinds. A SectionItem inflates list_item_section
 * and shows its title as a plain text row that is disabled. An EntryItem inflates list_item_entry
 * and fills in its icon and title. View type 1 marks sections and 0 marks entries, so a recycled
 * view always has the layout its item needs.
 */
package id.artefact.kiblat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** The side menu's rows: an entry with its icon and title, a section as a heading that can't be tapped. */
public class EntryAdapter extends ArrayAdapter<Item> {

	private LayoutInflater inflater;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSection() ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		if (item.isSection()) {
			// The list only hands back a convertView of the same view type, which is why the cast
			// to TextView holds.
			TextView v = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.list_item_section, parent, false));
			v.setText(((SectionItem) item).title);
			return v;
		}
		EntryItem entry = (EntryItem) item;
		View v = convertView != null ? convertView : inflater.inflate(R.layout.list_item_entry, parent, false);
		((ImageView) v.findViewById(R.id.list_item_entry_drawable)).setImageResource(entry.icon);
		((TextView) v.findViewById(R.id.list_item_entry_title)).setText(entry.title);
		return v;
	}
}
