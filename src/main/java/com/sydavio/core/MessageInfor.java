/*
 * Holds one message as a mutable record: recipient and sender (user name and nickname), subject,
 * body, time as a string, and integer type and format codes. Both nicknames start as empty strings
 * and type and format start at 0, so reading them never yields null until a setter stores null;
 * the other fields stay null until set.
 */
package com.sydavio.core;

public class MessageInfor {

	private String ToUserName;

	private String ToNickName = "";

	private String Subject;

	private String Body;

	private String Time;

	private String FromUserName;

	private String FromNickName = "";

	private Integer Type = 0;

	private Integer Format = 0;

	public String getToUserName() {
		return ToUserName;
	}

	public void setToUserName(String toUserName) {
		ToUserName = toUserName;
	}

	public String getToNickName() {
		return ToNickName;
	}

	public void setToNickName(String toNickName) {
		ToNickName = toNickName;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getFromUserName() {
		return FromUserName;
	}

	public void setFromUserName(String fromUserName) {
		FromUserName = fromUserName;
	}

	public String getFromNickName() {
		return FromNickName;
	}

	public void setFromNickName(String fromNickName) {
		FromNickName = fromNickName;
	}

	public Integer getType() {
		return Type;
	}

	public void setType(Integer type) {
		Type = type;
	}

	public Integer getFormat() {
		return Format;
	}

	public void setFormat(Integer format) {
		Format = format;
	}

}
