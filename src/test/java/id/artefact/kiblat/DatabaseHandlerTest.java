/*
 * Tests DatabaseHandler on the Robolectric application's database, which starts empty for each
 * test. The tests cover the empty case, paging by section and by tail timestamp, and a duplicate
 * insert followed by a content update.
 */
package id.artefact.kiblat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	private DatabaseHandler db;

	@Before
	public void open() {
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	/** Post n was published on day n, in "kolom" when n is odd and "opini" when it is even. */
	private static Post post(int n, String title) {
		Post p = new Post();
		p.setId(String.valueOf(n));
		p.setTitle(title);
		p.setTimeStamp(String.format("2026-11-%02d 08:00:00", n));
		p.setSection(n % 2 == 1 ? "kolom" : "opini");
		return p;
	}

	private static List<String> ids(List<Post> posts) {
		List<String> ids = new ArrayList<String>();
		for (Post p : posts)
			ids.add(p.getId());
		return ids;
	}

	@Test
	public void anEmptyDatabaseHasAnEmptyLatestPostAndNoPosts() {
		assertEquals("", db.getLatestPost().getId());
		assertEquals("", db.getLatestPost().getTimeStamp());
		assertNull(db.getPostById("1"));
	}

	@Test
	public void pagesAreNewestFirstOlderThanTheTailAndTenAtMost() {
		for (int n = 1; n <= 14; n++)
			db.addPost(post(n, "Post " + n));
		assertEquals("14", db.getLatestPost().getId());
		// With posts for days 1 to 14, a tail at day 13 leaves days 12 down to 1, and the limit of
		// ten stops the page at 3.
		assertEquals(List.of("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), ids(db.getMore(post(13, "").getTimeStamp())));
		// Only odd days are in kolom; below day 13 that makes six posts, which is under the limit.
		assertEquals(List.of("11", "9", "7", "5", "3", "1"), ids(db.getMorePost("kolom", post(13, "").getTimeStamp())));
		assertEquals(List.of("13", "11", "9", "7", "5", "3", "1"), ids(db.getPostsBySection("kolom")));
		// RELATED cuts opini's seven posts down to its newest five.
		assertEquals(List.of("14", "12", "10", "8", "6"), ids(db.getRelatedPost("opini")));
	}

	@Test
	public void aPostIsStoredOnceAndItsContentCanChange() {
		db.addPost(post(1, "First"));
		db.addPost(post(1, "Again"));
		Post p = db.getPostById("1");
		assertEquals("First", p.getTitle());
		// "2027" sorts after every stored timestamp as text, so getMore returns every row; its
		// size of 1 shows the duplicate added no second row.
		assertEquals(1, db.getMore("2027").size());

		p.setContent("<p>Isi</p>");
		db.updateContent(p);
		assertEquals("<p>Isi</p>", db.getPostById("1").getContent());
	}
}
