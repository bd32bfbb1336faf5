/*
 * Drives MainActivity against the local news server. Setup builds and resumes the activity and
 * waits until the post list holds rows. Helpers read the shown posts between the header and footer
 * rows, read the subtitle, and tap or drag the lists. The tests cover the start screen, the side
 * menu and its sections, search, pull to refresh, loading older posts at the list's end,
 * re-creation, and a PostFragment on its own. Each wait goes through NewsServer.waitFor, which
 * keeps the main looper running while background loads finish.
 */
package id.artefact.kiblat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@ClassRule
	public static NewsServer server = new NewsServer();

	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		NewsServer.waitFor(() -> posts().size() > 0);
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The posts that the list shows, top to bottom. */
	private List<Post> posts() {
		List<Post> posts = new ArrayList<Post>();
		ListView list = list();
		// Before the fragment has its view or adapter, this returns an empty list rather than
		// failing, so waits can keep polling it.
		if (list != null && list.getAdapter() != null)
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
				posts.add((Post) list.getAdapter().getItem(i));
		return posts;
	}

	private String subtitle() {
		return ((TextView) activity.findViewById(R.id.subtitle)).getText().toString();
	}

	private void tapSideMenu(int position) {
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		menu.performItemClick(menu.getChildAt(position), position, position);
	}

	private void chooseInSideMenu(int position) throws Exception {
		tapSideMenu(position);
		// A tap changes the section only once the new fragment loads. Waiting for the subtitle to
		// leave Terkini and for rows to appear keeps the following asserts from reading the old
		// list.
		NewsServer.waitFor(() -> !subtitle().equals("Terkini") && posts().size() > 0);
	}

	/** A finger drawn down (or up) the list, a tenth of the way every 50 ms. */
	private void drag(float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		for (int step = 0; step <= 11; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Steps 0 to 10 each move a tenth of the way, clamped at 10, so the final ACTION_UP
			// lands on toY. For a drag from 400 to 50, step 5 is at y 225.
			float y = fromY + (toY - fromY) * Math.min(step, 10) / 10;
			list().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void startShowsTerkiniNewestFirstAndStartsTheNotifier() {
		assertEquals("Terkini", subtitle());
		List<Post> posts = posts();
		assertEquals(10, posts.size());
		assertEquals("Relawan Dapur Umum Bekerja Lagi", posts.get(0).getTitle());
		for (int i = 1; i < posts.size(); i++)
			assertTrue(posts.get(i - 1).getTimeStamp().compareTo(posts.get(i).getTimeStamp()) > 0);
		assertEquals(NewPostNotifierService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	/** Whether the side menu is open, once the drawer has slid as its frames would move it. */
	private boolean sideMenuOpen() {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer));
	}

	@Test
	public void homeOpensTheSideMenuAndACategoryShowsItsPosts() throws Exception {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(sideMenuOpen());
		// Position 4 shows the Editorial section, as the subtitle checked below confirms.
		chooseInSideMenu(4);
		assertFalse(sideMenuOpen());
		assertEquals("Editorial", subtitle());
		assertEquals("Relawan Dapur Umum Bekerja Lagi", posts().get(0).getTitle());
		for (Post p : posts())
			assertEquals("editorial", p.getSection());
	}

	@Test
	public void populerShowsTheMostViewedFirst() throws Exception {
		chooseInSideMenu(2);
		assertEquals("Populer", subtitle());
		List<Post> posts = posts();
		assertEquals("Banjir Dan Tata Ruang Kota", posts.get(0).getTitle());
		for (int i = 1; i < posts.size(); i++)
			assertTrue(Integer.parseInt(posts.get(i - 1).getViewCount()) >= Integer.parseInt(posts.get(i).getViewCount()));
	}

	private void search(String term) throws Exception {
		tapSideMenu(0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(term);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NewsServer.waitFor(() -> subtitle().startsWith("Search") && posts().size() > 0);
	}

	@Test
	public void searchShowsAndStoresTheMatchingPosts() throws Exception {
		search("kopi pagi");
		assertEquals("Search: kopi pagi", subtitle());
		assertEquals(1, posts().size());
		assertEquals("Kopi Pagi Dan Kabar Tetangga", posts().get(0).getTitle());
		assertTrue(new DatabaseHandler(activity).isExistID("113"));
	}

	/** A pull, and a row tapped when the refresh has its answer but the main thread has yet to take it. */
	@Test
	public void pullToRefreshBringsANewPostOnTop() throws Exception {
		// From now on the server lists post 115 first, newer than every other post.
		server.publish("115", "Kabar Terbaru Pagi Ini", "2026-12-12 07:00:00");
		int rows = list().getCount();
		long t = SystemClock.uptimeMillis();
		int[] pullThenTap = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < 5; i++) {
			// Events come one second apart. DOWN at y 50, MOVE at 200 and UP at 350 make the pull,
			// then a DOWN and an UP at y 250 make the tap.
			list().dispatchTouchEvent(MotionEvent.obtain(t + 1000 * i, t + 1000 * i, pullThenTap[i], 100, i < 3 ? 50 + 150 * i : 250, 0));
			// Only after the UP, it sleeps in 50 ms steps, at most 100, while the looper is idle
			// and the row count is unchanged. The tap therefore comes while the refresh result
			// waits to be applied.
			for (int wait = 0; i == 2 && wait < 100 && shadowOf(Looper.getMainLooper()).isIdle() && list().getCount() == rows; wait++)
				Thread.sleep(50);
		}
		NewsServer.waitFor(() -> posts().size() == 11);
		assertEquals("Kabar Terbaru Pagi Ini", posts().get(0).getTitle());
		assertEquals("Relawan Dapur Umum Bekerja Lagi", posts().get(1).getTitle());
	}

	@Test
	public void scrollingToTheEndAppendsOlderPosts() throws Exception {
		// Drags up from y 400 to 50, at most five times, until the list grows past its first page
		// of ten.
		for (int i = 0; i < 5 && posts().size() == 10; i++)
			drag(400, 50);
		NewsServer.waitFor(() -> posts().size() > 10);
		List<Post> posts = posts();
		// The first ten rows stay in place, and four older posts follow them in order at positions
		// 10 to 13.
		assertEquals(14, posts.size());
		assertEquals("Sekolah Dan Waktu Luang Anak", posts.get(10).getTitle());
		assertEquals("Menjaga Amanah Di Tahun Baru", posts.get(13).getTitle());
	}

	/** The activity is made anew, as on a rotation. */
	@Test
	public void aRotationKeepsTheShownSectionAndItsRows() throws Exception {
		chooseInSideMenu(4);
		int rows = posts().size();
		// recreate tears the activity down and builds a new one from its saved state, as a
		// rotation does.
		activity = controller.recreate().get();
		NewsServer.waitFor(() -> posts().size() > 0);
		assertEquals("Editorial", subtitle());
		assertEquals(rows, posts().size());
		search("kopi pagi");
		activity = controller.recreate().get();
		NewsServer.waitFor(() -> posts().size() > 0);
		assertEquals("Search: kopi pagi", subtitle());
	}

	@Test
	public void tappingTheListsOwnHeaderRowOpensNothing() {
		// Position 0 is the list's header row, so tapping it must start no activity.
		list().performItemClick(list().getChildAt(0), 0, list().getItemIdAtPosition(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aPostFragmentShowsItsPostsTitleAndDate() {
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new PostFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Judul Posting", ((TextView) activity.findViewById(R.id.rowabove_title)).getText().toString());
		assertEquals("6 Februari 2014", ((TextView) activity.findViewById(R.id.rowabove_date)).getText().toString());
	}
}
