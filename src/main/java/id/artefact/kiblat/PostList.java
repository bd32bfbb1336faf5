/*
 * Holds one in-memory post list for the whole process, created on the first get call.
 */
package id.artefact.kiblat;

import android.content.Context;

import java.util.ArrayList;

public class PostList {
    private Context mAppContext;
    private static PostList sPostList;
    private ArrayList<Post> mPosts;
	PostListFragment.PostAdapter mPostAdapter;
    
    private PostList(Context appContext) 
    {
        mAppContext = appContext;
        mPosts = new ArrayList<Post>();
    }
    
    public static PostList get(Context c) 
    {
        if (sPostList == null) 
        {
            // Stores the application context, not the caller's context, because the instance
            // outlives any single screen.
            sPostList = new PostList(c.getApplicationContext());
        }
        return sPostList;
    }
    
    public ArrayList<Post> getPosts() 
    {
        // Returns the live list, so changes made by any caller are seen by all others.
        return mPosts;
    }
    
    /**
     * Linear search by id that returns the first match, or null if none matches.
     */
    public Post getPost(String id)
    {
    	for(Post p : mPosts)
    	{
    		if(p.getId().equals(id))
    			return p;
    	}
    	return null;
    }
 
}
