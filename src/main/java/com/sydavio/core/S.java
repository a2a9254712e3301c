/*
 * Collects the string keys the app uses for Intent extras and stored values, plus static helpers
 * for user names, relative times, input checks and avatar addresses. The keys are plain constants;
 * str_username and str_user hold the same text, so extras written under one are read back under
 * the other. getJIDString and getSepString convert between bare user names and full XMPP
 * addresses, getOptionTime turns a millisecond timestamp into a short age label or a full date,
 * isEmail and isInvalidChar test user input with regular expressions, and GetAvatarUrl derives an
 * image address from a user name.
 */
package com.sydavio.core;

import android.text.format.Time;
import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class S {


	public static final String str_username = "username";

	public static final String str_desc = "DESC";

	public static final String str_area = "REGION";

	public static final String str_lat = "GOE-LAT";

	public static final String str_lon = "GOE-LON";

	public static final String str_age = "Age";

	public static final String str_height = "Height";

	public static final String str_weight = "Weight";

	public static final String str_sexrole = "SexRole";

	public static final String str_profilemode = "profilemode";

	public static final String str_host = "host";

	public static final String str_port = "port";

	public static final String str_roomname = "roomname";

	public static final String str_roomusercount = "roomusercount";

	public static final String str_presences = "presences";

	public static final String str_presence = "presence";

	public static final String str_status = "status";

	public static final String str_avatar = "Avatar";

	public static final String str_picturesrc = "picturesrc";

	public static final String str_transfertype = "transfertype";

	public static final String str_transferstatus = "transferstatus";

	public static final String str_transferprogress = "transferprogress";

	public static final String str_messagebody = "messagebody";

	public static final String str_messagetype = "messagetype";

	public static final String str_messagetime = "messagetime";

	public static final String str_messagesubject = "messagesubject";

	public static final String str_user = "username";

	public static final String str_filename = "filename";

	public static final String str_filedesc = "filedesc";

	public static final String str_filesize = "filesize";

	public static final String str_checkversion = "checkversion";

	public static final String str_rosterentry = "rosterentry";

	public static final String str_rosterentries = "rosterentries";

	public static final String str_pageindex = "pageindex";

	public static final String str_pagesize = "pagesize";

	public static final String str_groups = "groups";

	public static final String str_fieldname = "fieldname";

	public static final String str_fieldvalue = "fieldvalue";

	public static final String str_fieldindex = "fieldindex";

	public static final String str_fieldtype = "fieldtype";

	public static final String str_fieldtypeselect = "fieldtypeselect";

	public static final String str_fieldtypearealist = "fieldtypearealist";

	public static final String str_fieldtypenumber = "fieldtypenumber";

	public static final String str_fieldtypedatetime = "fieldtypedatetime";

	public static final String str_fieldtypenormalstring = "fieldtypenormalstring";

	public static final String str_action = "action";

	public static final String str_fromnotification = "fromnotification";

	public static final String str_light = "light";

	public static final String str_sound = "sound";

	public static final String str_vibrate = "vibrate";

	public static final String str_dazlocation = "dazlocation";

	public static final String str_usertype = "usertype";

	public static final String str_startfrom = "startfrom";

	public static final String str_fieldac = "fieldac";

	public static final String str_fieldtag = "fieldtag";
	
	public static final String str_email = "email";
	
	public static final String str_nickname = "nickname";

	public static final String str_password = "password";
	
	public static final String str_toastmessage = "toastmessage";
	
	public static final String str_rq = "str_rq";
    
    public static final String str_version = "version";
    
    public static final String str_room = "room";
    
    public static final String str_dazliveindex = "dazliveindex";
    
    public static final String str_dazcoinremain = "dazcoinremain";
    
    public static final String str_dazlivedate = "dazlivedate";

	/**
	 * Appends the server domain unless it is already there, so repeated calls are harmless: "bob"
	 * becomes "bob@im-host.example" and calling again returns it unchanged.
	 */
	public static String getJIDString(String _param) {
		String param = _param;
		String suffix = "@im-host.example";
		if (!param.endsWith(suffix))
			param += suffix;
		return param;
	}

	public static String getSepString(String _param) {
		return getSepString(_param, "/");
	}

	/**
	 * The separator is a regular expression, which is fine for "/" and "@"; only the text before
	 * its first occurrence is kept, e.g. "a@b/res" with "/" gives "a@b". Null input gives ""
	 * rather than throwing.
	 */
	public static String getSepString(String _param, String _sep) {
		return _param == null ? "" : _param.split(_sep)[0];
	}
	
	/**
	 * Expects epoch milliseconds as decimal text; Long.valueOf throws NumberFormatException for
	 * anything else.
	 */
	public static String getOptionTime(String _time) {
		String temp = "";
		long stime = Long.valueOf(_time);
		long ctime = System.currentTimeMillis();
		// duh is whole hours, truncated; a timestamp in the future makes du negative, which lands
		// in the first bucket as "1min".
		long du = ctime - stime;
		long duh = du / 3600000;
		if (duh < 12) {
			// Each label is the upper bound of its bucket, e.g. du = 250000 (4 min 10 s) gives
			// "5min" and du = 700000 (11 min 40 s) gives "15min".
			if (du < 60000) {
				temp = "1min";
			} else if (du < 120000) {
				temp = "2min";
			} else if (du < 180000) {
				temp = "3min";
			} else if (du < 240000) {
				temp = "4min";
			} else if (du < 300000) {
				temp = "5min";
			} else if (du < 600000) {
				temp = "10min";
			} else if (du < 900000) {
				temp = "15min";
			} else if (du < 1200000) {
				temp = "20min";
			} else if (du < 1800000) {
				temp = "30min";
			} else if (du < 3600000) {
				temp = "1hour";
			} else {
				// Between one and twelve hours only the truncated hour count is shown, e.g. 5.5
				// hours gives "5hours" and 1 hour 20 minutes gives "1hours".
				temp = String.valueOf(duh) + "hours";
			}
		} else {
			// At twelve hours or more the absolute date and time is shown instead, formatted in
			// the device's default time zone.
			Time t = new Time();
			t.set(stime);
			temp = t.format("%Y-%m-%d %H:%M:%S");
		}
		return temp;
	}
	
	public static Boolean isEmail(String _email) {
		Pattern r = Pattern.compile("[\\w\\.\\_\\-]+@[[\\w\\-]\\.]+[\\w]+");
		Matcher m = r.matcher(_email);
		return m.find();
	}
	
	public static Boolean isInvalidChar(String str){
		// True when the string holds at least one character from the class: the ASCII punctuation
		// listed, a space, and the further characters listed after it.
		String regEx = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?~\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd *\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	 }
	
	public static String GetAvatarUrl(String username){
	    // URL_SAFE without NO_WRAP lets Android's Base64 add line breaks, which are removed before
	    // building the file name; '=' padding stays in the name. The bytes use the platform
	    // default charset.
	    String s = Base64.encodeToString(username.getBytes(),Base64.URL_SAFE);
		return "http://images.im-host.example/uploads/" + s.replaceAll("\n", "") + ".jpg";
	}

}
