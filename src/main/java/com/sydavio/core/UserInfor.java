/*
 * Holds one user's profile as shown in lists: names, email, area, description, distance, online
 * status, a size, a timestamp and a friend flag. Defaults keep unset text fields non-null with
 * placeholder values, Status "offline" and Friend -1. Instances sort by Dist parsed as a number,
 * so Collections.sort on a list puts the nearest users first. toString joins every field into one
 * labelled line for logging.
 */
package com.sydavio.core;

public class UserInfor implements Comparable{
    
	private String UserName;
	private String NickName;
	private String Email="@";
	private String Area="-";
	private String Desc="-";
	/**
	 * Dist is text but must parse as a number for compareTo; the default "0" sorts ahead of every
	 * positive distance.
	 */
	private String Dist="0";
	private String Status="offline";
	private int    Size=0;
	private long   Time=0;
	private int Friend=-1;
	
	public String toString()
	{
		return
		       "UserName:"+UserName+
		       " NickName:"+NickName+
		       " Email:"+Email+
		       " Area:"+Area+
		       " Desc:"+Desc+
		       " Dist:"+Dist+
		       " Status:"+Status+
		       " Size:"+String.valueOf(Size)+
		       " Time:"+String.valueOf(Time)+
		       " Friend:"+String.valueOf(Friend);
	}
	
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getArea() {
		return Area;
	}
	public void setArea(String area) {
		Area = area;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public String getDist() {
		return Dist;
	}
	public void setDist(String dist) {
		Dist = dist;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public int getSize() {
		return Size;
	}
	public void setSize(int size) {
		Size = size;
	}
	public long getTime() {
		return Time;
	}
	public void setTime(long time) {
		Time = time;
	}
	public int getFriend() {
		return Friend;
	}
	public void setFriend(int friend) {
		Friend = friend;
	}
	
	/**
	 * Orders by the numeric distance; a non-number Dist throws.
	 */
	public int compareTo(Object arg0) {
		//orders by distance, nearest first
		return Double.compare(Double.valueOf(this.Dist), Double.valueOf(((UserInfor)arg0).getDist()));
	}

}
