/*
 * Runs without the local news server, so every fetch fails. The main list must then show the
 * connection-failure toast, and a post screen must still show what the database holds.
 */
package id.artefact.kiblat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** With no server to answer: what a reader sees. */
@RunWith(RobolectricTestRunner.class)
public class NoServerTest {

	@Test
	public void theListSaysItCannotConnect() throws Exception {
		// No NewsServer rule runs in this class, so nothing answers the app's requests.
		Robolectric.buildActivity(MainActivity.class).setup();
		NewsServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Maaf, tidak bisa terhubung ke Warta."));
	}

	@Test
	public void aPostKeepsWhatTheDatabaseHolds() throws Exception {
		Post p = new Post();
		p.setId("7");
		p.setTitle("Tersimpan");
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addPost(p);

		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("id", "7")).setup().get();
		// AsyncTasks run one after another: once this one has run, the post's loader has failed.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.execute(after);
		after.get(30, TimeUnit.SECONDS);
		// Idling the main looper runs whatever the failed load posted back, so the view is checked
		// only after that.
		shadowOf(Looper.getMainLooper()).idle();
		// The title comes from the stored row, since the network returned nothing.
		assertEquals("Tersimpan", ((TextView) activity.findViewById(R.id.postTitle)).getText().toString());
	}
}
