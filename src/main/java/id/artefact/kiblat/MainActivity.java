/*
 * Hosts a side drawer whose rows choose which PostListFragment fills the content frame. On a fresh
 * start it shows the default fragment and starts NewPostNotifierService, and the action bar's home
 * button opens or closes the drawer. Position 0 first asks for a search term in a dialog, then
 * shows a fragment built with that term. Any other position builds the fragment from the position
 * alone. Each swap replaces whatever is in content_frame.
 */
package id.artefact.kiblat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class MainActivity extends SherlockFragmentActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new EntryAdapter(this, new SideMenu().getItems()));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// Skipped after a re-creation such as a rotation, because the fragment manager restores
		// the fragment already shown and a new one would replace it.
		if (savedInstanceState == null)
			showFragment(new PostListFragment());		// Terkini
		// Runs on every onCreate, rotation included; starting a service that is already running
		// only delivers another start command to it.
		startService(new Intent(this, NewPostNotifierService.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
				mDrawerLayout.closeDrawer(mDrawerList);
			else
				mDrawerLayout.openDrawer(mDrawerList);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// The menu's positions are PostListFragment's sections; 0 asks for a search term first, and
	// 3 is the Category heading, which can't be tapped.
	private void selectItem(int position) {
		if (position == 0)
			askSearchTerm();
		else
			showFragment(new PostListFragment(position));
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private void askSearchTerm() {
		final EditText term = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Search").setView(term)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The term is read when OK is tapped, not when the dialog opens. Cancel
						// leaves the shown fragment as it is.
						showFragment(new PostListFragment(0, term.getText().toString()));
					}
				})
				.setNegativeButton("Cancel", null).show();
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
