/*
 * Runs a background poll that checks a server for posts newer than the newest stored one and turns
 * each reply into notifications and database rows. The database handler is made in onCreate, which
 * Android runs before onStartCommand, so it exists before onStartCommand starts the Notifier
 * thread. Each cycle reads the latest stored post, sends its timestamp in an HTTP POST, and parses
 * the JSON array reply into Post objects. Every parsed post gets a notification and is saved if
 * its id is new. onDestroy interrupts the thread to end the loop.
 */
package id.artefact.kiblat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewPostNotifierService extends Service{

    /**
     * Posts from the latest non-empty reply, refilled during parsing; setNotif reads its size for
     * the notification title.
     */
    ArrayList<Post> mPosts = new ArrayList<Post>();
    private DatabaseHandler db;
    private Notifier notifier;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
	    super.onCreate();
	    db = new DatabaseHandler(this);
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    notifier.interrupt();		// ends its wait, and so its loop
	    Log.i("...SERVICE...", "service: Bye bye...");
	}
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	}
	@Override
	public void onStart(Intent intent, int startId) {
	    super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/* return START_STICKY to attend the OS to restart the service 
         * as soon as possible when killed. */
		notifier = new Notifier(getApplicationContext());
		notifier.start();
	    return START_STICKY;
	}
	public class Notifier extends Thread {
		  Context context;
		public Notifier(Context context){
			this.context = context;
		}
		@Override
		public void run() {
			super.run();

			boolean cekNewPost = true;
			// The flag is never cleared, so only the break in the catch below ends the loop.
			while (cekNewPost) {
				try {
					// The newest stored post's timestamp is the cutoff sent to the server.
					Post p = db.getLatestPost();

					if (checkNewPost(p.getTimeStamp())) {
						Log.i("...SERVICE...",
								"service: check new post with "
										+ mPosts.size()
										+ " new post.");
					} else {
						Log.i("...SERVICE...",
								"service: check new post fail/empty");
					}
					Thread.sleep(10 * 60 * 1000);		// ten minutes
				} catch (Exception e) {
					// Any exception from the check or the sleep ends the thread, including the
					// InterruptedException that onDestroy's interrupt raises during the sleep.
					break;
				}

			}
		}


		/**
		 * Every call posts under the fixed id 8608, so each new notification replaces the previous
		 * one and only the last post of a reply stays visible.
		 */
		public void setNotif(Post p){
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 
		Log.i("...SETNOTIF()...", "service: post id="+p.getId());
		   // The request code comes from parsing the post id with Integer.valueOf, so a
		   // non-numeric id throws here and checkNewPost's catch returns false.
		   PendingIntent pendingIntent = PendingIntent.getActivity(
				   context, Integer.valueOf(p.getId()), // requestCode sample
		                new Intent(context, MainActivity.class),
		                PendingIntent.FLAG_CANCEL_CURRENT);
 
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pendingIntent)
		            .setSmallIcon(R.drawable.ic_launcher)
		            .setTicker(p.getTitle()).setWhen(System.currentTimeMillis())
		            .setAutoCancel(true).setContentTitle("Newsportal.example ("+mPosts.size()+" update)")
		            .setContentText(p.getTitle());
 
		Notification n = builder.build();
 
		mgr.notify(8608, n);
		}
		/**
		 * Returns true only when the reply is a non-empty JSON array that parses completely; an
		 * empty array, network error, bad JSON or a missing field gives false, though posts
		 * handled before a failure stay notified and stored.
		 */
		public Boolean checkNewPost(String headPost) {

			Log.i("...SERVICE...", "service: Hello! Lets try Try");
			try {

				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParameters = new BasicHttpParams();
				// Both timeouts are 120000 ms, that is two minutes.
				int timeoutConnection = 120000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				int timeoutSocket = 120000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpclient.setParams(httpParameters);
				// Send the url
				HttpPost httppost = new HttpPost(
						"http://data.newsportal.example/?headpost=" + URLEncoder.encode(headPost, "UTF-8"));

				Log.i("...SERVICE...", "http://data.newsportal.example/?headpost="
						+ headPost);
				HttpResponse response = httpclient.execute(httppost);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));

				StringBuilder str = new StringBuilder();
				String line = null;
				// readLine drops line endings, so one newline is appended after each line before
				// the text is parsed.
				while ((line = in.readLine()) != null) {
					str.append(line).append("\n");
				}
				JSONObject json;
				JSONTokener tokener = new JSONTokener(str.toString());

				JSONArray finalResult = new JSONArray(tokener);
			
				// An empty array leaves mPosts holding the previous cycle's posts.
				if (finalResult.length() > 0) {
					mPosts.clear();
					// Walks the array from the end, for example indices 2, 1, 0 for length 3, so
					// array index 0 is notified last.
					for (int i = finalResult.length() - 1; i >= 0; i--) {
						json = finalResult.getJSONObject(i);

						Post post = new Post();
						post.setTime(json.getString("time"));
						post.setTitle(json.getString("title"));
						post.setTimeStamp(json.getString("timestamp"));
						post.setImageURL(json.getString("image"));
						post.setThumbURL(json.getString("thumb"));

						post.setId(json.getString("id"));
						post.setUrl(json.getString("url"));
						post.setSection(json.getString("section"));
						post.setViewCount(json.getString("viewcount"));
						// The reply carries no body text, so content is stored empty.
						post.setContent("");
						mPosts.add(post);
						setNotif(post);
						// A post already stored under the same id is not inserted again, but it
						// still gets a notification above.
						if(!db.isExistID(post.getId())) db.addPost(post);
					}

					return true;
				}
				return false;
			} catch (Exception e) {
				return false;
			}

		}

		}


	}
