package id.artefact.kiblat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Runs the news server stand-in (stubs/news_server.py) on port 80 over a copy of its data. */
class NewsServer extends ExternalResource {

	private Process server;
	private File data;

	@Override
	protected void before() throws Exception {
		// A copy, so publish() can change the data without touching stubs/posts.json.
		data = File.createTempFile("posts", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), Files.readAllBytes(Paths.get("stubs/posts.json")));
		server = new ProcessBuilder("python3", "stubs/news_server.py", data.getPath())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Up to 100 tries 100 ms apart, about ten seconds, for port 80 to accept a connection.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		fail("the news server stand-in did not start");
	}

	@Override
	protected void after() {
		server.destroy();
		// Waiting for the exit frees port 80 for the next class's server.
		server.onExit().join();
	}

	/** Puts a post at the head of the data, as if the site had just published it. */
	void publish(String id, String title, String timestamp) throws Exception {
		String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		String post = "{\"id\": \"" + id + "\", \"time\": \"12 Desember 2026\", \"title\": \"" + title + "\", \"timestamp\": \""
				+ timestamp + "\", \"image\": \"\", \"thumb\": \"\", \"url\": \"http://www.news-portal.example/kolom/" + id
				+ "\", \"section\": \"kolom\", \"viewcount\": \"1\", \"content\": \"<p>" + title + "</p>\"},";
		// replaceFirst puts the post right after the first "[", the start of the list, hence the
		// trailing comma.
		Files.write(data.toPath(), json.replaceFirst("\\[", "[" + post).getBytes(StandardCharsets.UTF_8));
	}

	/** Lets the app's background work and the main looper run until done holds. */
	static void waitFor(BooleanSupplier done) throws Exception {
		// 200 rounds of 50 ms give about ten seconds before failing.
		for (int i = 0; i < 200; i++) {
			// Background results are posted to the main looper. Idling runs them before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
