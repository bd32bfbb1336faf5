package id.artefact.kiblat;

/** A side menu entry: an EntryItem to tap, or a SectionItem heading. */
public interface Item {

	/**
	 * True marks a heading: EntryAdapter gives it its own layout and disables it.
	 */
	boolean isSection();
}
