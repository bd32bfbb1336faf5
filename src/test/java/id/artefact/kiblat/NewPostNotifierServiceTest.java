/*
 * Stores post 112 as the newest known post, then runs one start command of NewPostNotifierService
 * against the local news server. It checks the notification shown and which posts were stored.
 */
package id.artefact.kiblat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewPostNotifierServiceTest {

	@ClassRule
	public static NewsServer server = new NewsServer();

	@Test
	public void postsNewerThanTheNewestStoredAreNotifiedAndStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final DatabaseHandler db = new DatabaseHandler(app);
		Post stored = new Post();
		stored.setId("112");
		stored.setTimeStamp("2026-12-09 15:50:00");
		db.addPost(stored);

		// startCommand(0, 1) delivers one start with no flags and start id 1.
		Robolectric.buildService(NewPostNotifierService.class).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		NewsServer.waitFor(() -> db.isExistID("114"));
		// The notification is looked up by id 8608. Its title counts two updates, and its text is
		// the newest post's title.
		Notification shown = shadowOf(notifications).getNotification(8608);
		assertEquals("Newsportal.example (2 update)", shadowOf(shown).getContentTitle());
		assertEquals("Relawan Dapur Umum Bekerja Lagi", shadowOf(shown).getContentText());
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Only posts past the stored one are kept, and 111 is not among them.
		assertFalse(db.isExistID("111"));
	}
}
