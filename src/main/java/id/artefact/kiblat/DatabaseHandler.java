/*
 * Keeps posts in one SQLite table whose ten TEXT columns mirror Post's fields, with id as the
 * unique key. Writes go through addPost, which skips an id already stored, and updateContent,
 * which rewrites only the content column. Every read goes through getPosts. It builds a query from
 * a where clause, its arguments and a row limit, orders the rows by timestamp descending, and
 * copies each row into a new Post by column position.
 */
package id.artefact.kiblat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * The stored posts, one row each. A timestamp is "yyyy-MM-dd HH:mm:ss" text, so it sorts and
 * compares as text. Every list is newest first and holds one page at most.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "kiblat";
	private static final String TABLE_POSTS = "posts";
	/**
	 * This order must match both the values array in addPost and the column indexes read back in
	 * getPosts.
	 */
	private static final String[] COLUMNS = { "id", "time", "title", "timestamp", "image", "thumb", "url", "section", "viewcount", "content" };
	/**
	 * Row limits, handed to query as text: PAGE for list pages and RELATED for the related-posts
	 * list.
	 */
	private static final String PAGE = "10", RELATED = "5";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_POSTS + " (id TEXT UNIQUE, time TEXT, title TEXT, timestamp TEXT, image TEXT, "
				+ "thumb TEXT, url TEXT, section TEXT, viewcount TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored post and starts again with an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTS);
		onCreate(db);
	}

	// The notifier's thread and a list's task may add the same post at once: the second is ignored.
	public void addPost(Post p) {
		String[] values = { p.getId(), p.getTime(), p.getTitle(), p.getTimeStamp(), p.getImageURL(), p.getThumbURL(),
				p.getUrl(), p.getSection(), p.getViewCount(), p.getContent() };
		ContentValues row = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++)
			row.put(COLUMNS[i], values[i]);
		getWritableDatabase().insertWithOnConflict(TABLE_POSTS, null, row, SQLiteDatabase.CONFLICT_IGNORE);
		Log.i("...DB...", "add post " + p.getId());
	}

	public void updateContent(Post p) {
		ContentValues row = new ContentValues();
		row.put("content", p.getContent());
		// Matches by id only; an id that is not in the table updates no row and raises nothing.
		getWritableDatabase().update(TABLE_POSTS, row, "id = ?", new String[] { p.getId() });
	}

	public boolean isExistID(String id) {
		return getPostById(id) != null;
	}

	public Post getPostById(String id) {
		ArrayList<Post> posts = getPosts("id = ?", new String[] { id }, "1");
		return posts.isEmpty() ? null : posts.get(0);
	}

	/** The newest stored post, or an empty Post when none is stored. */
	public Post getLatestPost() {
		ArrayList<Post> posts = getPosts(null, null, "1");
		return posts.isEmpty() ? new Post() : posts.get(0);
	}

	public ArrayList<Post> getPostsBySection(String key) {
		return getPosts("section = ?", new String[] { key }, PAGE);
	}

	/**
	 * Tail is the timestamp of the last row already shown. The strict "<" leaves that row out, so
	 * the next page starts right after it.
	 */
	public ArrayList<Post> getMore(String tail) {
		return getPosts("timestamp < ?", new String[] { tail }, PAGE);
	}

	public ArrayList<Post> getMorePost(String section, String tail) {
		return getPosts("section = ? AND timestamp < ?", new String[] { section, tail }, PAGE);
	}

	public ArrayList<Post> getRelatedPost(String section) {
		return getPosts("section = ?", new String[] { section }, RELATED);
	}

	private ArrayList<Post> getPosts(String selection, String[] args, String limit) {
		ArrayList<Post> posts = new ArrayList<Post>();
		// Both the order and the limit apply in SQL, so at most limit rows come back, newest
		// first. A null selection reads the whole table.
		Cursor c = getReadableDatabase().query(TABLE_POSTS, COLUMNS, selection, args, null, null, "timestamp DESC", limit);
		while (c.moveToNext()) {
			Post p = new Post();
			p.setId(c.getString(0));
			p.setTime(c.getString(1));
			p.setTitle(c.getString(2));
			p.setTimeStamp(c.getString(3));
			p.setImageURL(c.getString(4));
			p.setThumbURL(c.getString(5));
			p.setUrl(c.getString(6));
			p.setSection(c.getString(7));
			p.setViewCount(c.getString(8));
			p.setContent(c.getString(9));
			posts.add(p);
		}
		c.close();
		return posts;
	}
}
