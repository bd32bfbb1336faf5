/*
 * A tappable side menu row: an icon resource id, a title and a subtitle, all fixed at
 * construction.
 */
package id.artefact.kiblat;

public class EntryItem implements Item {

	public final int icon;
	public final String title;
	public final String subtitle;

	public EntryItem(int icon, String title, String subtitle) {
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
