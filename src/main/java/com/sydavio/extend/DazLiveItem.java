package com.sydavio.extend;

import java.util.ArrayList;
import java.util.List;

/**
 * One live post, or one comment of a post. Every value is kept as the text the server sent;
 * Comments holds the post's comments loaded so far.
 */
public class DazLiveItem {

	private String Username;
	private String Content;
	private String Date;
	private String Lat;
	private String Lon;
	private String Distance;
	private String Commentcount;
	private String Image;

	public List<DazLiveItem> Comments=new ArrayList<DazLiveItem>();

	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getLat() {
		return Lat;
	}
	public void setLat(String lat) {
		Lat = lat;
	}
	public String getLon() {
		return Lon;
	}
	public void setLon(String lon) {
		Lon = lon;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getCommentcount() {
		return Commentcount;
	}
	public void setCommentcount(String commentcount) {
		Commentcount = commentcount;
	}
	public String getImage() {
		return Image;
	}
	public void setImage(String image) {
		Image = image;
	}
}
