/*
 * Holds one post's ten fields as strings. Each field starts empty, so a Post built without data,
 * such as getLatestPost's answer on an empty table, returns "" rather than null from every getter.
 * Timestamps and view counts stay text, and callers parse them when they need order or numbers.
 */
package id.artefact.kiblat;

public class Post {

	/**
	 * The setters do not check for null, so a column read back as SQL NULL is stored as null.
	 */
	private String id = "", time = "", title = "", timeStamp = "", imageURL = "", thumbURL = "", url = "", section = "", viewCount = "", content = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getThumbURL() {
		return thumbURL;
	}

	public void setThumbURL(String thumbURL) {
		this.thumbURL = thumbURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
