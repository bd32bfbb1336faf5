/*
 * Shows one news section as a pull-to-refresh list backed by a local post database and a JSON
 * server. The constructors turn the section index into urlParam. onActivityCreated fills mPosts
 * from the database, or from the server for the popular and search sections, and wires
 * pull-to-refresh to UpdateTask and load-more to LoadDataTask. setList records the timestamps of
 * the first and last post in headPost and tailPost, which those tasks send to the server, and
 * wraps mPosts in a PostAdapter. Both tasks parse replies into Post objects in the background and
 * change mPosts only in onPostExecute, on the main thread, then notify the adapter.
 */
package id.artefact.kiblat;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.koushikdutta.ion.Ion;
import com.markupartist.android.widget.PullAndLoadListView;
import com.markupartist.android.widget.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

public class PostListFragment extends SherlockListFragment 
{

    /**
     * The list the adapter shows: setList hands this same object to PostAdapter, so adding to or
     * clearing it and then calling notifyDataSetChanged updates the screen without a new adapter.
     * It is changed only in onActivityCreated and in the tasks' main-thread callbacks.
     */
    ArrayList<Post> mPosts;
    /**
     * headPost and tailPost hold the timestamps of the first and last post in mPosts. setList sets
     * both, and LoadDataTask also moves tailPost. Both stay null until a non-empty list is set.
     * urlParam is the path or query that the constructors derive from the section, and it is
     * appended to the server base.
     */
    String headPost,tailPost,urlParam = "";	// parameter for server request
    /**
     * Index into Section and SectionString: 0 is search, 1 the latest posts, 2 popular, 4 to 17
     * the sections with their own path, and 18 to 20 the remaining entries.
     */
    int mSection;
    FragmentActivity parent;
    View header;
    /**
     * headImg, postImg and the text views below are reassigned by PostAdapter.getView for every
     * row it builds, so they refer to the views of the row bound last.
     */
    public ImageView headImg;
	public ImageView postImg;
	DatabaseHandler db;
    /**
     * Section holds the server path slug and SectionString the title for the subtitle. Both are
     * read with the same mSection index, so an entry added to one needs its partner at the same
     * position in the other.
     */
    String [] Section = { "cari", "news", "populer", "","editorial", "analisis", "investigasi","siyasah", "artikel", "kolom", "rohah", "profil", "manhaj", "munaqosyah", "tarbiyah-jihadiyah", "opini", "info-event", "suara-pembaca", "about", "mobile-site", "feedback"};
    String [] SectionString = { "Search", "Terkini", "Populer", "","Editorial", "Analisis", "Investigasi","Siyasah", "Artikel", "Kolom", "Rohah", "Profil", "Manhaj", "Munaqosyah", "Tarbiyah Jihadiyah", "Opini", "Info Event", "Suara Pembaca", "About", "Mobile Site", "Feedback"};

    TextView mTitle;
    TextView mDate;
    TextView postID;

    /**
     * Raw search term, used only for the subtitle; the encoded form lives in urlParam.
     */
    private String mSearch;
    


   
    
    /**
     * Gives the latest section with an empty urlParam. Android calls this no-argument constructor
     * when it rebuilds the fragment itself, so a section or search term passed to the other
     * constructors is not restored that way.
     */
    public PostListFragment(){
    	mSection = 1;
    }
    
    public PostListFragment(int section){
    	
    	// Retaining the instance keeps mPosts, headPost and tailPost when the activity is rebuilt,
    	// so the list need not be loaded again.
    	setRetainInstance(true);
    	
		parent = getActivity();
		mSection = section;
		
		// Only sections 4 to 17 get a path: section 5 gives urlParam "analisis/". Section 2 gets
		// the popular query. Sections 1 and 18 to 20 fall through to the empty value, the server
		// root.
		if ((mSection>3) && (mSection<18)) 		//Section : Artikel, Siyasah, Kolom, Manhaj, Investigasi, Analisis, Editorial, Munqo, Suara Pembaca 
			urlParam = Section[mSection] + "/";
		else if (mSection ==2)					//Section : Populer
			urlParam = "?populer=1";
		else									//Section : Terkini, about, mobile site, feedback
			urlParam = "";							
    }
    
    public PostListFragment(int section, String search){
    	
    	setRetainInstance(true);	// keeps the search term when the activity is made anew
    	parent = getActivity();
    	mSearch= search;
    	mSection = section;		// section = 0 ( for search )
    	try {
    		// The term is URL-encoded as UTF-8, so a search for a b becomes ?cari=a+b. The catch
    		// keeps the raw term only if that encoding is unsupported.
    		urlParam = "?cari=" + URLEncoder.encode(String.valueOf(search), "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		urlParam = "?cari=" + search;
    	}
    
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // For a retained fragment, onCreate does not run again when the activity is rebuilt, so
        // this list and its posts survive.
        mPosts = new ArrayList<Post>();
        
        // Local cache of posts. UpdateTask, LoadDataTask and searchPost store here the server
        // posts it lacks, and LoadDataTask reads older posts from it first.
        db = new DatabaseHandler(getActivity());
        
        
        
        if (new LoadDataTask().getStatus().equals(AsyncTask.Status.RUNNING))
        	new LoadDataTask().cancel(true);
        
        if (new UpdateTask().getStatus().equals(AsyncTask.Status.RUNNING))
        	new UpdateTask().cancel(true);
        	
        
        
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		header = getActivity().getLayoutInflater().inflate(R.layout.fragment_header, null);

		// Popular and search results come only from the server and are never read from the
		// database, so these two sections always fetch.
		if (mSection == 2 || mSection == 0)		// Populer & search, always update
			new UpdateTask().execute();
		else
		{
			ArrayList<Post> tmp;
			
			// The latest section reads the cache through the id of the newest stored post; every
			// other section reads it by its slug.
			if (mSection == 1){
				Post p = db.getLatestPost();
				tmp = db.getPostsBySection(p.getId());
			}
			else
				tmp = db.getPostsBySection(Section[mSection]);
			
			
			if (mPosts.isEmpty())		// a retained instance keeps its posts when the activity is made anew
				mPosts.addAll(tmp);
			Log.i("...ONCREATE...","get Posts by Section!" + mPosts.size());
				
			// With cached posts, the list is shown at once and UpdateTask then sends headPost and
			// puts what comes back on top. With none, UpdateTask fetches and shows the first page.
			if (!mPosts.isEmpty())
			{
				
				// setList must run first so that an adapter exists and headPost and tailPost are
				// set before any task sends them.
				setList(mPosts);
				
				if (getListAdapter() != null)
					((PostAdapter)getListAdapter()).notifyDataSetChanged();

				Log.i("...mPosts...","Ada isinya");
				new UpdateTask().execute();

				if (headPost == tailPost)				// pergi ke server kalau view nya belum terisi penuh (dgn post)
					new LoadDataTask().execute();
			}
			else
				new UpdateTask().execute();
		}
		

				
		((PullAndLoadListView) getListView()).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			// Pulling down runs UpdateTask. Its onPostExecute or onCancelled calls
			// onRefreshComplete to stop the refresh indicator.
			public void onRefresh() {
				new UpdateTask().execute();
			}
		});
		
		((PullAndLoadListView) getListView()).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			
			public void onLoadMore() {
				
				// check what section is displayed; if populer then don't loadmore
				
				if (mSection == 2 || mSection == 0)	
				{			
					
					// Popular and search have no paging, so the load-more progress bar is hidden
					// at once. Other sections run LoadDataTask, which ends with
					// onLoadMoreComplete.
					if (getListView() != null)
						((PullAndLoadListView) getListView()).hideProgressBar();
				}
				else		// load more for other sections
					new LoadDataTask().execute();
				
			}
		});
		
		
		// The layout from onCreateView must contain this subtitle view. A section above 0 shows
		// its title, e.g. 5 shows Analisis; search (0) shows Search: followed by the term.
		TextView subtitle = (TextView) getView().findViewById(R.id.subtitle);
			
		if (mSection>0)

			subtitle.setText(SectionString[mSection]);
		else
			subtitle.setText(SectionString[mSection] + ": " + mSearch);
       
        
    }
    
    @Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
       
        // The casts to PullAndLoadListView throughout this class require the list view in this
        // layout to be that widget.
        View v = inflater.inflate(R.layout.list_berita, null);
        
        
       
        return v;
    }
	

    public void onListItemClick(ListView l, View v, int position, long id) {
        
        super.onListItemClick(l, v, position, id);
        
        // Rows the list adds itself, such as its refresh header, report id -1 and open nothing.
        if (id == -1)
        
        	
        	return;

        // Both row layouts bind the post id into a view with id R.id.id. It is read back from the
        // clicked row and passed to ContentActivity as the id extra.
        TextView id_post =(TextView) v.findViewById(R.id.id);
        String postID = id_post.getText().toString();
				
		
		Intent i = new Intent(v.getContext(), ContentActivity.class);
		i.putExtra("id",postID);
		startActivity(i);
        
    }
    
    public void setList(ArrayList<Post> posts){
        
    	
    	// A null or empty list leaves headPost, tailPost and the current adapter as they are.
    	if (posts == null || posts.isEmpty())
            return;
        
        // The first and last timestamps mark the two ends of the list: UpdateTask sends the first,
        // LoadDataTask the last.
        Post head = posts.get(0);
        
        Post tail = posts.get(posts.size()-1);
        
        headPost = head.getTimeStamp();
        
        Log.i("HEADPOST",headPost);
        
        tailPost = tail.getTimeStamp();
        
        Log.i("TAILPOST",tailPost);
    	
		// The new adapter wraps the given list itself, so later changes to mPosts reach the screen
		// through notifyDataSetChanged.
		setListAdapter(new PostAdapter(posts));
		
		
    }


    /**
     * Binds each Post to a freshly built row. The resource 0 passed to the superclass is never
     * used, because getView inflates every view.
     */
    class PostAdapter extends ArrayAdapter<Post> {
        
    	ArrayList<Post> posts;
    	
    	public PostAdapter(ArrayList<Post> posts){
            super(getActivity(), 0, posts);
            this.posts = posts;
        }
    	
    	/**
    	 * convertView is not reused: each call inflates a new view.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
            
    		
    		View v;
    		
    		Post p = posts.get(position);

			Log.i("...POSTID...",p.getId());
			
			// Outside search, position 0 uses the large header layout with the full image. Every
			// other row, and every search row, uses the compact layout with the thumbnail.
			if ((position == 0) && (mSection!=0)){
					
				v = getActivity().getLayoutInflater().inflate(R.layout.fragment_header, null);
										//TextView headerTitle		
				 mTitle = (TextView)v.findViewById(R.id.headerTitle);
					  mTitle.setText(p.getTitle());
										//TextView headerDate		
					 mDate = (TextView)v.findViewById(R.id.headerDate);
					  mDate.setText(p.getTime());
					  				//ImageHead		
					  headImg = (ImageView)v.findViewById(R.id.imagehead);
					  postID = (TextView)v.findViewById(R.id.id);
					  postID.setText(p.getId());
					  
					  // Ion loads the image asynchronously into the view, so getView returns
					  // before the picture arrives.
					  Ion.with(getActivity())
					  .load(p.getImageURL())
					  .intoImageView(headImg);

					  
				}
				else{
					v = getActivity().getLayoutInflater().inflate(R.layout.row_above, null);
					 mTitle = (TextView)v.findViewById(R.id.rowabove_title);
					  mTitle.setText(p.getTitle());
					  
					 mDate = (TextView)v.findViewById(R.id.rowabove_date);
					  mDate.setText(p.getTime());
					  
					  
					  
					  postImg = (ImageView)v.findViewById(R.id.rowabove_icon);
					  postID = (TextView)v.findViewById(R.id.id);
					  postID.setText(p.getId());
					  
					  					  

					  // The no_image drawable shows until the thumbnail loads.
					  Ion.with(getActivity())
					  .load(p.getThumbURL())
					  .withBitmap()
					  .placeholder(R.drawable.no_image)
					  .intoImageView(postImg);
					  
					
					  Log.i("...ION...","Load image...");
				}
			
			return v;
			
    		
    	}
    	
    }
    




    
    /**
     * Fetches posts for the top of the list in the background and merges them into mPosts on the
     * main thread; the request used depends on the section.
     */
    public class UpdateTask extends AsyncTask<String, Void, Boolean> {
        
    	// The posts fetched in the background; mPosts, which the list shows, takes them on the main thread.
    	ArrayList<Post> newPosts = new ArrayList<Post>();
    	
    	@Override
    	protected void onPreExecute() {

    		super.onPreExecute();
    		
    	}

    	/**
    	 * A cancelled refresh redraws the list from mPosts as it stands and still closes the
    	 * refresh indicator.
    	 */
    	@Override
		protected void onCancelled() {

    		super.onCancelled();
    		
    		if (isCancelled())
    		{
    			Log.i("...CANCELLED...","Cancelled Update Task!");
    			
    			setList(mPosts);
    			
        		
        		if (getListAdapter() != null)
					((PostAdapter)getListAdapter()).notifyDataSetChanged();
    		}
        		
    		if (getListView() != null)
            	((PullAndLoadListView) getListView()).onRefreshComplete();
    		
    	}
    	
    
    	@Override
    	protected void onPostExecute(Boolean result) {
    		
    		
    		if (result){
    			
    			if (mSection == 2 || mSection == 0)		// populer and search replace the list
    				mPosts.clear();
    			// Other sections keep their posts and get newPosts in front: with 10 shown and 3
    			// new, the list has 13, the new ones at indices 0 to 2.
    			mPosts.addAll(0, newPosts);
    			if (mPosts != null && !mPosts.isEmpty() )
    				setList(mPosts);
    			
	    		
	    		if (getListAdapter() != null)
					((PostAdapter)getListAdapter()).notifyDataSetChanged();
    		}
        	
    		else
    			
		    	Toast.makeText(getActivity(),"Maaf, tidak bisa terhubung ke Warta. Koneksi terlalu lambat atau ponsel tidak terhubung ke internet. Silakan coba lagi...",Toast.LENGTH_LONG).show();
            
    		// The refresh indicator is closed on success and failure alike.
    		if (getListView() != null)
            	((PullAndLoadListView) getListView()).onRefreshComplete();
    		
    	
    	}
    	
       @Override
    	protected Boolean doInBackground(String... params) {
    	
    	Boolean updated = false;
    	
    	// Popular and search use their own helpers, which send no timestamp; every other section
    	// sends headPost.
    	if (mSection == 2){		//back to POPULER
    		
			updated = updatePopulerTask(newPosts);
    	}
    	else if (mSection == 0){
    			updated = searchPost(newPosts);
    		
    	}
    	else
    	{	
				try {
					
				DefaultHttpClient httpclient = new DefaultHttpClient();
				
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 120000;
				// Both timeouts are 120000 ms, two minutes, one for connecting and one for waiting
				// for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 120000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				
				
				httpclient.setParams(httpParameters);
				
				// Before any list is set, headPost is null, and String.valueOf turns it into the
				// text null, which is sent as headpost. For section 5 and timestamp T the request
				// is analisis/?headpost=T; for section 1 it is just ?headpost=T.
				HttpPost httppost = new HttpPost("http://data.warta.example/" + urlParam + "?headpost="+ URLEncoder.encode(String.valueOf(headPost), "UTF-8"));
				
				Log.i("...ON REFRESH::HEADPOST...","http://data.warta.example/" + urlParam + "?headpost=" + headPost);
				
				
				// Without a connected network no request is made and the task returns false, which
				// shows the failure toast.
				if (isNetworkAvailable())
				{	
					HttpResponse response = httpclient.execute(httppost);
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
					    builder.append(line).append("\n");
					}
		
					if (builder.equals("[ ]"))
						cancel(true);
					
					JSONTokener tokener = new JSONTokener(builder.toString());
					JSONArray finalResult = new JSONArray(tokener);
					
					// [ ] indicate nothing left
					if (finalResult.equals("[ ]"))
						return false;
					
					
					// Walking from the last element and inserting at 0 keeps server order: [A, B,
					// C] gives [C], then [B, C], then [A, B, C].
					for (int index = finalResult.length()-1; index>=0; index--){
						JSONObject json = finalResult.getJSONObject(index);
						
						Post p = new Post();
						
						// getString throws if a key is missing, and the catch below turns that
						// into a failed update.
						p.setTime(json.getString("time"));
						p.setTitle(json.getString("title"));
						p.setTimeStamp(json.getString("timestamp"));
						p.setImageURL(json.getString("image"));
						p.setThumbURL(json.getString("thumb"));
						p.setId(json.getString("id"));
						p.setUrl(json.getString("url"));
						p.setSection(json.getString("section"));
						p.setViewCount(json.getString("viewcount"));
						
						p.setContent("");
						
						Log.i("...ON REFRESH::Inside JSON Time & Title:",p.getTime() + p.getTitle());
						
						// A post already stored is replaced by the database copy, so the stored
						// version is what is shown. A new one is stored with the empty content set
						// above.
						if (!db.isExistID(p.getId()))
						{
							Log.i("...ON REFRESH::DB...","new Posts ID " + p.getId() + ", add to DB");
							Log.i("...ON REFRESH::Inside JSON head > timestamp:",headPost + ">" + p.getTimeStamp() );
							newPosts.add(0,p);
							db.addPost(p);
						}
						else
						{
							Log.i("...ON REFRESH::DB...","old Posts ID " + p.getId() + ", get from DB");
							p = db.getPostById(p.getId());
							newPosts.add(0, p);
							
						
						}	
						
					}
						
					
					updated = true;
					
				}
					
				else 
					
					updated = false;		
				
			} catch(Exception e){
								
					// Any network, stream or JSON error ends as false. Posts parsed before the
					// error stay in newPosts, but onPostExecute only merges newPosts on true.
					updated=false;
				
			}
    	}
		return updated;
		
	}
       
     
    }

   /**
    * Fetches posts for the bottom of the list: from the database first, and from the server only
    * when the database returns nothing for tailPost.
    */
   public class LoadDataTask extends AsyncTask<String, Void, Boolean> {
	     
	     // The older posts found in the background; onPostExecute adds them to mPosts.
	     ArrayList<Post> tmpPost = new ArrayList<Post>();
	     
	     @Override
	     protected Boolean doInBackground(String... params) {
	 
				Boolean loaded = false;
								
				
				
				// For popular and search nothing is loaded and loaded stays false.
				if (mSection != 2 && mSection != 0)
				{	
					// The latest section queries the database with tailPost alone; other sections
					// also pass their slug.
					if (mSection == 1)

						//get latest post from db
						tmpPost = db.getMore(tailPost);

					else
					
						tmpPost = db.getMorePost(Section[mSection],tailPost);
									
				
					Log.d("...GETMORE...","section/tailpost:" + Section[mSection] + "/" + tailPost  );
					
					
					
					
					// Cached posts are enough: the server is not called and onPostExecute appends
					// them.
					if (!tmpPost.isEmpty())
					{
						Log.d("...GETMORE...","tmpPost size:" + tmpPost.size());
						
						return true;
					}
					
					
					else
					{
						try {
						
							Log.i("...DB...","Get Posts from Web...");
			
							
							DefaultHttpClient httpclient = new DefaultHttpClient();
							
							HttpParams httpParameters = new BasicHttpParams();
							// Set the timeout in milliseconds until a connection is established.
							int timeoutConnection = 30000;
							// Load-more waits 30000 ms, 30 seconds, for connecting and for data,
							// shorter than the two minutes UpdateTask allows.
							HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
							// Set the default socket timeout (SO_TIMEOUT) 
							// in milliseconds which is the timeout for waiting for data.
							int timeoutSocket = 30000;
							
							
							HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
							
							// The tail timestamp goes out as tailpost, e.g. analisis/?tailpost=T
							// for section 5 and timestamp T.
							HttpPost httppost = new HttpPost("http://data.warta.example/" + urlParam + "?tailpost=" + URLEncoder.encode(String.valueOf(tailPost), "UTF-8"));
							Log.i("TAILPOST>>","http://data.warta.example/" + urlParam + "?tailpost=" + tailPost);
			
							httpclient.setParams(httpParameters);
							
							if (isNetworkAvailable())
							{	
								
								HttpResponse response = httpclient.execute(httppost);
								
								BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
								StringBuilder builder = new StringBuilder();
								String line = null;
								while ((line = reader.readLine()) != null) {
								    builder.append(line).append("\n");
								}
								  
								JSONTokener tokener = new JSONTokener(builder.toString());
								JSONArray finalResult = new JSONArray(tokener);
								
								// [ ] indicate nothing left
								if (finalResult.equals("[ ]"))
									return true;
								
								// Posts are appended in server order, so the first element of the
								// reply lands right after the current last row.
								for (int index = 0; index<finalResult.length(); index++){
									JSONObject json = finalResult.getJSONObject(index);
								
									Post p = new Post();
									
									
									
									p.setTime(json.getString("time"));
									p.setTitle(json.getString("title"));
									p.setTimeStamp(json.getString("timestamp"));
									p.setThumbURL(json.getString("thumb"));
									p.setImageURL(json.getString("image"));
									p.setId(json.getString("id"));
									p.setUrl(json.getString("url"));
									p.setSection(json.getString("section"));
									p.setViewCount(json.getString("viewcount"));
									
									p.setContent("");
									
									//Check if exist, if not, add to DB!
									
								
									Log.i("...ON REFRESH::Inside JSON Time & Title:",p.getTime() + p.getTitle());
									Log.i("...ON REFRESH::IMG...",json.getString("image"));
									Log.i("...ON REFRESH::THUMB...",json.getString("thumb"));
									
									
									
				
									// As in UpdateTask, a stored post is taken from the database
									// and a new one is stored before it is shown.
									if (!db.isExistID(p.getId()))
									{
										Log.i("...ON REFRESH::DB...","new Posts ID " + p.getId() + ", add to DB");
										
										tmpPost.add(p);
										db.addPost(p);
										
									}
									else
									{
										Log.i("...ON REFRESH::DB...","old Posts ID " + p.getId() + ", get from DB");
										p = db.getPostById(p.getId());
										tmpPost.add(p);
									
									}	
									
									
								}
									
								loaded = true;
								
							}
								
							else 
								
								loaded = false;
				
						} catch(Exception e){
							
							// Any failure returns false and onPostExecute shows the toast; tmpPost
							// is not merged then.
							loaded=false;
						
						}
					}
				}
				
	    
				return loaded;
	     }
	     
	     @Override
	     protected void onPreExecute() {
	          super.onPreExecute();
	     }
	     
	      
	     
	     @Override
	     protected void onPostExecute(Boolean success) {
	    	 
	    	 if (success != null)
	        {
	    		
	    		if (success)
	    		{
	    			 // tmpPost goes after the current posts and tailPost moves to the new last
	    			 // one. With 10 shown and 5 loaded, tailPost becomes the timestamp at index
	    			 // 14, so the next load-more continues from there.
	    			 mPosts.addAll(tmpPost);
	    			 tailPost = mPosts.get(mPosts.size()-1).getTimeStamp();
	    	          
	    			 // No setList here: the adapter already wraps mPosts, so a notify is enough
	    			 // and headPost stays the same.
	    			 if (getListAdapter() != null)
	    					((PostAdapter)getListAdapter()).notifyDataSetChanged();
	    			
	    			 
	    			 
	    		}
	    		else
	    		{
				     Toast.makeText(getActivity(),"Maaf, tidak bisa terhubung ke Warta. Koneksi terlalu lambat atau ponsel tidak terhubung ke internet. Silakan coba lagi...",Toast.LENGTH_LONG).show();
	    		}
	    		
				// Closes the load-more indicator whether the load worked or not.
				if (getListView() != null)
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
	         
	         
	        }
	          
	         
	     }
	     
	     @Override
	     protected void onCancelled() {
	          super.onCancelled();
	          if (isCancelled())
	          {
	        	  // A cancelled load keeps the posts already shown and takes tailPost from the
	        	  // current last post.
	        	  tailPost = mPosts.get(mPosts.size()-1).getTimeStamp();
	        	  
	        	  if (getListAdapter() != null)
						((PostAdapter)getListAdapter()).notifyDataSetChanged();
	          }
	          
	          if (getListView() != null)
					((PullAndLoadListView) getListView()).onLoadMoreComplete();
	     }
	}         
	
	@Override
	public void onResume() {
		super.onResume();

	}


	/**
	 * True as soon as any network reports CONNECTED; false when the service or its list is null or
	 * nothing is connected. The tasks call it from their background thread.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivity = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) 
	    {
	          NetworkInfo[] info = connectivity.getAllNetworkInfo();
	          if (info != null) 
	              for (int i = 0; i < info.length; i++) 
	                  if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                  {
	                      return true;
	                  }

	    }
	    return false;
	}
	
	//Function to perform update in Populer Mode
	
	public boolean updatePopulerTask(ArrayList<Post> posts)
	{
		// Fills posts with the popular list. Unlike the other fetches, it neither checks the
		// network first nor writes to the database; a connection failure ends in the catch.
		Boolean updated = false;
		
			try {
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 120000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 120000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			httpclient.setParams(httpParameters);
			
			// urlParam is ?populer=1 here and no timestamp is sent, so the whole list is fetched
			// on every refresh.
			HttpPost httppost = new HttpPost("http://data.warta.example/" + urlParam);
			
			Log.i("...ON REFRESH::POPULERTASK...","http://data.warta.example/" + urlParam );
			
			HttpResponse response = httpclient.execute(httppost);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
			    builder.append(line).append("\n");
			}
			
			
			
			if (builder.equals("[ ]"))
				return false;
			
			JSONTokener tokener = new JSONTokener(builder.toString());
			JSONArray finalResult = new JSONArray(tokener);
			
			// An empty array counts as failure, so the toast shows and the list on screen stays as
			// it was.
			if (finalResult.length() == 0)
				return false;

			// UpdateTask replaces mPosts with posts only when the response has parsed, so a failed
			// request keeps the old list.
			// Walking from the end and inserting at index 0 leaves posts in the same order as the
			// server array.
			for (int index = finalResult.length()-1; index>=0; index--){
				JSONObject json = finalResult.getJSONObject(index);
				
				Post p = new Post();
				
				p.setTime(json.getString("time"));
				p.setTitle(json.getString("title"));
				p.setTimeStamp(json.getString("timestamp"));
				p.setImageURL(json.getString("image"));
				p.setThumbURL(json.getString("thumb"));
				p.setId(json.getString("id"));
				p.setUrl(json.getString("url"));
				p.setSection(json.getString("section"));
				p.setViewCount(json.getString("viewcount"));
				
				p.setContent("");
				
				Log.i("...ON REFRESH::Inside JSON Time & Title:",p.getTime() + p.getTitle());
			
				posts.add(0,p);
			}
			

			updated = true;
			
		} catch(Exception e){
							
				updated=false;
			
		}
	
	return updated;
	}

	/**
	 * Runs the query in urlParam ("?cari=..."), puts the results in posts, which UpdateTask shows in
	 * place of mPosts, and stores any results not yet in the database.
	 */
	public boolean searchPost(ArrayList<Post> posts)
	{
		Log.i("...SEARCH...","Search: Let's try Try! keyword:" + urlParam);
		boolean updated=false;
		try {
			Log.d("...SEARCH...","Search: Inside Try! keyword:" + urlParam);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 120000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			Log.d("...SEARCH...","Search: Inside Try! parameters");
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 120000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			httpclient.setParams(httpParameters);
			Log.d("...SEARCH...","Search: Inside Try! after set parameters");
			// No timestamp is sent, so each search fetches the full result list for the term.
			HttpPost httppost = new HttpPost("http://data.warta.example/" + urlParam);
			Log.d("...ON REFRESH::SEARCHPOST...","search: http://data.warta.example/" + urlParam);
			
			Log.d("...SEARCH...","Search: Inside Try! before execute");
			HttpResponse response = httpclient.execute(httppost);
			Log.d("...SEARCH...","Search: Inside Try! after execute");
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
			    builder.append(line).append("\n");
			}
			
			if (builder.equals("[ ]"))
				return false;
		
			JSONTokener tokener = new JSONTokener(builder.toString());
			JSONArray finalResult = new JSONArray(tokener);
			
			if (finalResult.equals("[ ]"))
				return false;

			// A new search replaces the earlier results instead of adding to them (in UpdateTask).
			for (int index = finalResult.length()-1; index>=0; index--){
				JSONObject json = finalResult.getJSONObject(index);
				
				Post p = new Post();
				
				p.setTime(json.getString("time"));
				p.setTitle(json.getString("title"));
				p.setTimeStamp(json.getString("timestamp"));
				p.setImageURL(json.getString("image"));
				p.setThumbURL(json.getString("thumb"));
				p.setId(json.getString("id"));
				p.setUrl(json.getString("url"));
				p.setSection(json.getString("section"));
				p.setViewCount(json.getString("viewcount"));
				
				p.setContent("");
				
				Log.i("...ON REFRESH::Inside JSON Time & Title:","search: " + p.getTime() + p.getTitle());
				
				// Results are shown as the server sent them, even when a copy is already in the
				// database; only missing ones are stored.
				posts.add(0,p);
				
				if (!db.isExistID(p.getId()))
					db.addPost(p);
				
			}
				

			// An empty reply array still returns true. UpdateTask then clears mPosts and, if an
			// adapter exists, it shows no rows, because the adapter wraps that list; headPost and
			// tailPost keep their old values.
			updated = true;
			
		} catch(Exception e){
							
				updated=false;			
		}
	
	return updated;
	}
			
}
