package com.sydavio.core;

/**
 * One editable profile field: its position in the list, its vCard field name, the label shown, its
 * edit type (one of S.str_fieldtype*) and its current value.
 */
public class ProfileInfor {

	private int Index;

	private String Name;

	private String Tag;

	private String Type;

	private String Value;

	public ProfileInfor(int index, String name, String tag, String type, String value) {
		Index = index;
		Name = name;
		Tag = tag;
		Type = type;
		Value = value;
	}

	public int getIndex() {
		return Index;
	}

	public String getName() {
		return Name;
	}

	public String getTag() {
		return Tag;
	}

	public String getType() {
		return Type;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}
}
