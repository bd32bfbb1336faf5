/*
 * Shows one news post chosen by the "id" extra, first from the local DatabaseHandler cache if it
 * is there and then from the data server through ContentLoader, which rewrites the views and
 * stores the post. A tapped link inside the WebView that starts with the site prefix is sent to
 * KiblatLinkLoader, which asks the server for the post behind it, caches that post and opens a new
 * ContentActivity for its id. The fields postTitle, url, postContent and shareIntent are shared by
 * onCreate, both AsyncTasks and the menu. The share intent gets its extras in onCreate before the
 * menu hands it to the share provider. Related posts from the same section are listed under the
 * content, and each one opens another instance of this activity.
 */
package id.artefact.kiblat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContentActivity extends SherlockActivity implements ShareActionProvider.OnShareTargetSelectedListener {
	
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why setShareIntent checks it.
	 */
	ShareActionProvider mShareActionProvider;
	ShareActionProvider mCommentActionProvider;
	private ImageView gambar;
	private TextView title;
	private TextView tanggal;
	public String postDate;
	public String postTitle;
	/**
	 * After setContent or ContentLoader runs, this holds the whole wrapped HTML page, not the raw
	 * post body.
	 */
	public String postContent = "";
	public String postImage;
	private String url;
	private WebView konten;
	public ProgressDialog progress;
	/**
	 * The last URL caught by the WebView client, which KiblatLinkLoader later reads on its
	 * background thread.
	 */
	private String link;
	DatabaseHandler db;
	Context context;
	/**
	 * Used for the server query, the database lookups and the comment screen.
	 */
	String id_post;
	
	/**
	 * One ACTION_SEND intent is reused throughout, and each later putExtra with the same key
	 * replaces the earlier value.
	 */
	private Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
              
        context = getApplicationContext();
        
        //pull the id from the intent to get the other details
        Bundle extras = getIntent().getExtras();
        // The launching intent is expected to carry the post id under "id"; related-post clicks
        // and KiblatLinkLoader both supply it this way.
        id_post = extras.getString("id");
        
        //set view for this activity
        setContentView(R.layout.activity_content);       
        
        //setup progress dialog
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        
        //get the title view and set to empty
        title = (TextView) findViewById(R.id.postTitle);
        title.setText("");
        
        //get the tanggal view and set to empty
        tanggal = (TextView) findViewById(R.id.postDate);
        tanggal.setText("");
           
        //get the image for future referencing
        gambar = (ImageView) findViewById(R.id.postImage);
        
        //get the content of the post for future referencing
        konten = (WebView) findViewById(R.id.postContent);
        // SINGLE_COLUMN has the WebView lay the article out to the screen width, so the reader
        // does not scroll sideways.
        konten.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);   
        konten.setWebViewClient(new WebViewClient() {
            	
        			@Override
            		           		
	            	public boolean shouldOverrideUrlLoading(WebView view, String url) {            		
	            		// Kept in a field because KiblatLinkLoader has no parameters and reads the
	            		// URL from here.
	            		link = url;
	            		if (link.startsWith("http://www.news-portal.example")){
	        				// Returning true stops the WebView from opening the page itself, and
	        				// the post is fetched as data instead. Any other URL returns false and
	        				// loads in the WebView as usual.
	        				new KiblatLinkLoader().execute();
	        				return true;
	            		}
	            		else return false;
	            	}
	            });	
        
        shareIntent.setType("text/plain");
        
        db = new DatabaseHandler(context);
        // A cached post is shown at once, before the network request that follows finishes.
        if (db.isExistID(id_post)){   
        	Post tempPost = db.getPostById(id_post);
        	// The body is wrapped in a small HTML page with justified text, the same wrapping
        	// ContentLoader uses.
        	setContent("<html><body style=\"text-align:justify\">"+tempPost.getContent()+"</body></Html>");
            setDate(tempPost.getTime());
            setPostTitle(tempPost.getTitle());
            Log.i("...DB...","TITLE:" + tempPost.getTitle());
            setImagePath(tempPost.getImageURL());
            setURL(tempPost.getUrl());
            title.setText(postTitle);
            tanggal.setText(postDate);
            Ion.with(context).load(postImage)
            .withBitmap()
            .placeholder(R.drawable.content_no_image)
            .intoImageView(gambar);
            // With a null base URL, relative links in the body have nothing to resolve against.
            konten.loadDataWithBaseURL(null, postContent, "text/html", "UTF-8", null);
            Log.i("...DB...", "Pull content from DB...");
            setRelated(tempPost.getSection());
        }   
        
        // If the post was not cached, postTitle and url are still null here, and ContentLoader
        // replaces both extras once the server answers.
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, postTitle);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        //pull the other content
        new ContentLoader().execute();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    
    public void setDate (String date){
    	postDate = date;
    }
    
    public void setPostTitle (String title) {
    	postTitle = title;
    }
    
    public void setContent(String content) {
    	postContent = content;
    }
    
    public void setImagePath(String image) {
    	postImage = image;
    }
    
    public void setURL(String URL){
    	url = URL;
    }
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	//add the share button
        getSupportMenuInflater().inflate(R.menu.share, menu);
        mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.share_action_provider).getActionProvider();
        mShareActionProvider.setOnShareTargetSelectedListener(this);
        // The menu is created after onCreate, so the intent already has its subject and text when
        // the provider gets it.
        setShareIntent(shareIntent);   
        
        //add the comment button
        menu.add("Comment")
        .setOnMenuItemClickListener(CommentButtonListener)
        .setIcon(R.drawable.comment).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        
        return true;
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up button just closes this screen, which returns to whichever screen opened it,
            // including an earlier ContentActivity.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
	/**
	 * Fetches the post by id off the UI thread, then in onPostExecute updates the views and the
	 * database on the UI thread.
	 */
	private class ContentLoader extends AsyncTask<Void, Void, Void>{
		Post p;
		
		public void onPreExecute(){}
		
		@Override
		protected Void doInBackground(Void... params) {
		 try{
			 	DefaultHttpClient httpclient = new DefaultHttpClient();//Instantiates a new DefaultHttpClient
		        
		        HttpParams httpParameters = new BasicHttpParams();
		        // Both the connect and read timeouts are 60000 ms, which is 60 seconds.
		        int timeoutConnection = 60000;
		        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        int timeoutSocket = 60000;
		        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		        httpclient.setParams(httpParameters);
		        
		        // The id goes straight into the query string, while KiblatLinkLoader URL-encodes
		        // its link because that value is a full URL.
		        HttpPost httppost = new HttpPost("http://data.news-portal.example/?news_id="+id_post);//Declares the communication from the client to the server 
		        HttpResponse  response = httpclient.execute(httppost);//Executes the request 
		  
		        BufferedReader reader = new BufferedReader(
		                new InputStreamReader(response.getEntity().getContent(), "UTF-8")); 
		  
		        String line = null;
		        StringBuilder builder = new StringBuilder();
		  
		        // readLine drops line breaks, so each one is put back to keep the JSON text whole.
		        while ((line = reader.readLine()) != null) {
		                builder.append(line).append("\n");
		            }

		        JSONTokener tokener = new JSONTokener(builder.toString());
		        // The body must be a JSON array, and anything else throws a JSONException that the
		        // catch turns into p = null.
		        JSONArray finalResult = new JSONArray(tokener);
		        
		        if (finalResult.equals("[ ]")) return null;
		        
		        // Each pass makes a new Post, so after the loop p holds the last object in the
		        // array. An empty array leaves p null, and onPostExecute then does nothing.
		        for (int i = 0; i < finalResult.length(); i++){
		        	p = new Post();
		        	JSONObject json = finalResult.getJSONObject(i);
		        	// getString throws if any of these keys is missing, so a post without one of
		        	// them is dropped entirely.
		        	p.setContent(json.getString("content"));
					p.setId(json.getString("id"));
					p.setTime(json.getString("time"));
					p.setTitle(json.getString("title"));
					p.setTimeStamp(json.getString("timestamp"));
					p.setImageURL(json.getString("image"));
					p.setThumbURL(json.getString("thumb"));
					p.setUrl(json.getString("url"));
					p.setSection(json.getString("section"));
					p.setViewCount(json.getString("viewcount"));
		        }		        			
			}
			catch (Exception e) { p = null; }	// a post half read is neither shown nor stored
		
		return null;
		}
		
		protected void onPostExecute(Void result)
		{	
			super.onPostExecute(result);

			// nothing was loaded (e.g. no connection)
			if (p == null) return;

			// These overwrite the extras set in onCreate with the server's title and URL.
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, p.getTitle());
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, p.getUrl());
			title.setText(p.getTitle());
			tanggal.setText(p.getTime());
			Ion.with(context).load(p.getImageURL())
            .withBitmap()
            .placeholder(R.drawable.content_no_image)
            .intoImageView(gambar);
			postContent = "<html><body style=\"text-align:justify\">"+p.getContent()+"</body></Html>";
            konten.loadDataWithBaseURL(null, postContent, "text/html", "UTF-8", null);
            setRelated(p.getSection());
            
			// Only a post not yet stored is added, so opening the same post again does not store
			// it twice.
			if (!db.isExistID(p.getId())){
				db.addPost(p);
			}
			
			// When the server body differs from postContent, the stored copy is updated and the
			// page is reloaded with the same wrapping.
			if (!p.getContent().equals(postContent)){
				db.updateContent(p);
				postContent = "<html><body style=\"text-align:justify\">"+p.getContent()+"</body></Html>";
			    konten.loadDataWithBaseURL(null, postContent, "text/html", "UTF-8", null);
			}
		}
	}

	/**
	 * Resolves a tapped in-site link to a post on the server, caches it and opens it in a new
	 * ContentActivity.
	 */
	private class KiblatLinkLoader extends AsyncTask<Void, Void, Void>{
		Post p;
		
		public void onPreExecute(){}
		
		@Override
		protected Void doInBackground(Void... params) {
		 try{
			 	DefaultHttpClient httpclient = new DefaultHttpClient();//Instantiates a new DefaultHttpClient
		        
		        HttpParams httpParameters = new BasicHttpParams();
		        int timeoutConnection = 60000;
		        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        int timeoutSocket = 60000;
		        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		        httpclient.setParams(httpParameters);

		        // The whole link is URL-encoded so its own "?", "&" and "/" do not break this
		        // query string.
		        HttpPost httppost = new HttpPost("http://data.news-portal.example/?link="+ URLEncoder.encode(link, "UTF-8"));//Declares the communication from the client to the server 
		        
		        HttpResponse  response = httpclient.execute(httppost);//Executes the request 
		  
		        BufferedReader reader = new BufferedReader(
		                new InputStreamReader(response.getEntity().getContent(), "UTF-8")); 
		  
		        String line = null;
		        StringBuilder builder = new StringBuilder();
		  
		        while ((line = reader.readLine()) != null) {
		                builder.append(line).append("\n");
		            }

		        JSONTokener tokener = new JSONTokener(builder.toString());
		        JSONArray finalResult = new JSONArray(tokener);
		        
		        if (finalResult.equals("[ ]")) return null;
		        
		        // As in ContentLoader, p ends up holding the last object, and a missing key
		        // empties p through the catch.
		        for (int i = 0; i < finalResult.length(); i++){
		        	p = new Post();
		        	
		        	JSONObject json = finalResult.getJSONObject(i);
		        	p.setTime(json.getString("time"));
					p.setTitle(json.getString("title"));
					p.setTimeStamp(json.getString("timestamp"));
					p.setImageURL(json.getString("image"));
					p.setThumbURL(json.getString("thumb"));
		        	p.setId(json.getString("id"));
					p.setUrl(json.getString("url"));
					p.setSection(json.getString("section"));
					p.setViewCount(json.getString("viewcount"));
					p.setContent(json.getString("content"));

		        }
		        
		        
			}
			catch (Exception e) { p = null; }	// a post half read is neither shown nor stored
		
		return null;
		}
		
		protected void onPostExecute(Void result)
		{	
			super.onPostExecute(result);

			// nothing was loaded (e.g. no connection)
			if (p == null) return;
			
			// The post is stored before the new activity starts because that activity's onCreate
			// reads the cache by id to show content at once.
			if (!db.isExistID(p.getId())) db.addPost(p);
			Intent i = new Intent (context, ContentActivity.class);
			i.putExtra("id",p.getId());
    		startActivity(i);
			
		}
		
	}
	
	/**
	 * Also called from onShareTargetSelected. The null check covers any call made before the menu
	 * has been inflated.
	 */
	private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);

        }
    }
	
	@Override
    public boolean onShareTargetSelected(ShareActionProvider source,Intent intent) {
        // The same shared intent is handed back, so the provider keeps the latest subject and URL
        // that ContentLoader wrote.
        setShareIntent(shareIntent);
        return false;
    }
	
	/**
	 * Builds the related list from the posts the database returns for this section, one id and
	 * title map per post, shown through CustomAdapter. It is called from both the cached path and
	 * ContentLoader, and each call sets a new adapter.
	 */
	public void setRelated(String section){
		ListView list = (ListView) findViewById(R.id.related);
		ArrayList<HashMap<String, Object>> postitem = new ArrayList<HashMap<String, Object>>();
		final String KEY_ID = "id";
		final String KEY_TITLE = "title";
		
		List<Post> related = db.getRelatedPost(section);
		
		for (Post p : related){
			HashMap<String, Object> map = new HashMap<String, Object>();
		    map.put(KEY_ID, p.getId());
		    map.put(KEY_TITLE, p.getTitle());
		    postitem.add(map);
		}
		
		// The id is bound to the idpost view in each row so the click handler can read it back
		// from the view.
		final ListAdapter adapter = new CustomAdapter(getApplicationContext(), postitem,
				R.layout.list_related, new String[] { KEY_ID, KEY_TITLE}, 
    			new int[] { R.id.idpost, R.id.text_related }); 
		
		list.setAdapter(adapter);
		ScrollViewHelper.getListViewSize(list);
		 
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                // getting values from selected ListItem
	                TextView idpost = (TextView) view.findViewById(R.id.idpost);
	                // The id is read from the row's TextView instead of the adapter's map, so it
	                // is the text CustomAdapter put into idpost.
	                String postId = idpost.getText().toString();
	                
	                Intent i = new Intent(ContentActivity.this, ContentActivity.class);
	                i.putExtra("id", postId);
	                startActivity(i);
	            }
		 });
	}
	
	/**
	 * Opens CommentActivity with the post id and, as "guid", the URL of the database copy, which
	 * is looked up when the item is clicked and not when the activity starts.
	 */
	MenuItem.OnMenuItemClickListener CommentButtonListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
        	Intent icomment = new Intent(context, CommentActivity.class);
	        icomment.putExtra("id", id_post);
	        icomment.putExtra("guid", db.getPostById(id_post).getUrl());
	        startActivity(icomment);
            return false;
        }
    };
}
