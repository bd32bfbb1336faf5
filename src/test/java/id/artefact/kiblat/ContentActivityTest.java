/*
 * Checks a post's screen end to end against the local news server. Setup launches MainActivity,
 * registers a mail app for plain-text sends, and taps the first post below the list's headers. It
 * then builds ContentActivity from the intent that tap started and waits until the post's HTML is
 * loaded. The tests check the title, date, stored content, related posts, in-site links, sharing
 * and the comments page, reading started activities through opened().
 */
package id.artefact.kiblat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	private static final String URL = "http://www.news-portal.example/editorial/relawan-dapur-umum-bekerja-lagi";

	private ContentActivity activity;

	@ClassRule
	public static NewsServer server = new NewsServer();

	/** Opens Terkini's first post with a tap, as a reader would, on a device with a mail app to share with. */
	@Before
	public void openThePost() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ResolveInfo mail = new ResolveInfo();
		mail.nonLocalizedLabel = "Mail";
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Send";
		// Without an activity that accepts a plain-text ACTION_SEND, the share submenu would have
		// no entry for the share test to pick.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		// waitFor keeps running the main looper until the adapter is set and the list holds more
		// than two rows.
		NewsServer.waitFor(() -> list.getAdapter() != null && list.getCount() > 2);
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(first), first, list.getItemIdAtPosition(first));
		activity = Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The content WebView is filled through loadDataWithBaseURL, so its last loaded data shows
		// when the post body has arrived.
		NewsServer.waitFor(() -> content().contains("tulisan singkat"));
	}

	private WebView postContent() {
		return (WebView) activity.findViewById(R.id.postContent);
	}

	private String content() {
		return shadowOf(postContent()).getLastLoadDataWithBaseURL().data;
	}

	private Intent opened() throws Exception {
		final Intent[] next = new Intent[1];
		// Polls until some activity start is recorded; getNextStartedActivity consumes each start
		// it returns.
		NewsServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The options menu, built as the action bar builds it. */
	private MenuBuilder menu() {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void readingShowsThePostAndItsRelatedPostsThatOpenOnATap() throws Exception {
		assertEquals("Relawan Dapur Umum Bekerja Lagi", ((TextView) activity.findViewById(R.id.postTitle)).getText().toString());
		assertEquals("11 Desember 2026", ((TextView) activity.findViewById(R.id.postDate)).getText().toString());
		assertTrue(new DatabaseHandler(activity).getPostById("114").getContent().contains("tulisan singkat"));

		ListView related = (ListView) activity.findViewById(R.id.related);
		// There are three related rows; row 1 is the second of them and opens post "109" by its
		// id.
		assertEquals(3, related.getCount());
		assertEquals("Belajar Sabar Dari Antrean", ((TextView) related.getChildAt(1).findViewById(R.id.text_related)).getText().toString());
		related.performItemClick(related.getChildAt(1), 1, 1);
		assertEquals("109", opened().getStringExtra("id"));
	}

	@Test
	public void aLinkToTheSiteOpensThatPost() throws Exception {
		WebView view = postContent();
		// A url outside the site stays in the WebView. A url under the site's host is taken over
		// instead: it opens as a new ContentActivity for post 103, and that post is stored.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.news-portal.example/kolom/catatan-dari-pasar-pagi"));
		Intent opened = opened();
		assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("103", opened.getStringExtra("id"));
		assertTrue(new DatabaseHandler(activity).isExistID("103"));
	}

	@Test
	public void shareSendsTheTitleAndTheUrl() throws Exception {
		MenuBuilder menu = menu();
		MenuItem share = menu.findItem(R.id.share_action_provider);
		menu.performItemAction(share, 0);
		// Item 0 of the share submenu is the mail entry registered in setup.
		share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);
		Intent sent = opened();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Relawan Dapur Umum Bekerja Lagi", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(URL, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentShowsThePostsCommentsPage() throws Exception {
		MenuBuilder menu = menu();
		// The comment action is taken to be the menu's last item; it opens CommentActivity
		// carrying the post's id.
		menu.performItemAction(menu.getItem(menu.size() - 1), 0);
		Intent opened = opened();
		assertEquals("114", opened.getStringExtra("id"));
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
		// CommentActivity sets the WebView as its whole content view, so the WebView is the first
		// child of android.R.id.content.
		WebView page = (WebView) ((android.view.ViewGroup) comments.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(URL + "#comments", shadowOf(page).getLastLoadedUrl());
	}
}
