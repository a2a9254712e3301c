package com.sydavio.core;

/**
 * One chat room: its JID, its name and how many occupants it has.
 */
public class RoomInfor {

	private String Room = "";

	private String Name = "";

	private int OccupantsCount = 0;

	public String getRoom() {
		return Room;
	}

	public void setRoom(String room) {
		Room = room;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getOccupantsCount() {
		return OccupantsCount;
	}

	public void setOccupantsCount(int occupantsCount) {
		OccupantsCount = occupantsCount;
	}

	public String toString() {
		return "Room:" + Room + " Name:" + Name + " Occupants:" + String.valueOf(OccupantsCount);
	}
}
