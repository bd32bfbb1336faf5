package id.artefact.kiblat;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README: mvn -q test -Dtest=Start): opens MainActivity under Robolectric against the
 * news server stand-in of stubs/, and prints what its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * A class rule starts the server once, before the activity is built and sends its requests.
	 */
	@ClassRule
	public static NewsServer server = new NewsServer();

	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		NewsServer.waitFor(() -> list.getAdapter() != null && list.getCount() > 2);
		System.out.println("== " + ((TextView) activity.findViewById(R.id.subtitle)).getText());
		// getCount also counts header and footer rows; only the rows between them hold posts.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			Post p = (Post) list.getItemAtPosition(i);
			System.out.println(p.getTitle() + "  (" + p.getTime() + ")");
		}
		System.out.println("== Side menu");
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getCount(); i++) {
			Item item = (Item) menu.getItemAtPosition(i);
			System.out.println(item.isSection() ? "[" + ((SectionItem) item).title + "]" : "  " + ((EntryItem) item).title);
		}
	}
}
