/*
 * A side menu heading holding only a title; it is never enabled for taps.
 */
package id.artefact.kiblat;

public class SectionItem implements Item {

	public final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
