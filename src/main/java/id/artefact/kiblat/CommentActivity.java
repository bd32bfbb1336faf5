/*
 * Loads a post's page in a full-screen WebView with JavaScript on, opened at its "#comments"
 * anchor, and lets the action bar's up arrow finish the activity.
 */
package id.artefact.kiblat;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/** Shows the comments of the post whose url ContentActivity hands on as "guid". */
public class CommentActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView comments = new WebView(this);
		comments.getSettings().setJavaScriptEnabled(true);
		setContentView(comments);
		// The launching intent must carry extras holding the "guid" string, or getExtras() gives
		// nothing to read.
		comments.loadUrl(getIntent().getExtras().getString("guid") + "#comments");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
