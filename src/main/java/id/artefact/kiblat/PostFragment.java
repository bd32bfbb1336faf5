/*
 * Shows one post's title and date in the row_above layout. Both values are fixed placeholder text
 * set in onCreate, not loaded from anywhere.
 */
package id.artefact.kiblat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class PostFragment extends SherlockFragment {

	private Post mPost;
	private TextView mTitle,mDate;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Every instance starts from this same placeholder post.
		mPost = new Post();
        mPost.setTitle("Judul Posting");
        mPost.setTime("6 Februari 2014");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the parent
        // itself.
        View v = inflater.inflate(R.layout.row_above, parent, false);
        
        mTitle = (TextView)v.findViewById(R.id.rowabove_title);
        mDate = (TextView)v.findViewById(R.id.rowabove_date);
        mTitle.setText(mPost.getTitle());
        mDate.setText(mPost.getTime());
        return v;
    }
	
}
