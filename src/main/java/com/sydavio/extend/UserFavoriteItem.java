package com.sydavio.extend;

/**
 * One user of a favorite list; favorite is the text the server sent with it (the count on the hot
 * list).
 */
public class UserFavoriteItem {

	private String Username;
	private String Nickname;
	private String Favorite;

	public String toString()
	{
		return
		       "Username:"+Username+
		       " Nickname:"+Nickname+
		       " Favorite:"+Favorite;
	}

	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getFavorite() {
		return Favorite;
	}
	public void setFavorite(String favorite) {
		Favorite = favorite;
	}
}
