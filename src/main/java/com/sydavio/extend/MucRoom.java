/*
 * Builds a paged room-list query and, through getMucRoom, sends it and blocks until the matching
 * reply arrives. The xml field holds the <infor> element placed inside the query. The paging
 * constructor fills it for requests, while the list constructor takes the XML rebuilt by
 * MucRoomProvider, so a parsed reply carries Rooms, Count and its own XML. getMucRoom pairs
 * request and reply by packet ID and turns a timeout, a reply of another type or an exception into
 * an empty list.
 */
package com.sydavio.extend;

import com.sydavio.core.RoomInfor;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Request/response IQ for a paged room list in the "sydavio:muc:mucroominfor" namespace; outgoing
 * requests carry only the <infor> element, parsed replies also carry Rooms and Count.
 */
public class MucRoom extends IQ {
	/**
	 * Default body used by the no-argument constructor: first page, 20 per page; count is always
	 * sent as 0.
	 */
	private String xml ="<infor pageindex=\"0\" pagesize=\"20\" count=\"0\" />";
	
	public MucRoom(){		
	}
	
	public MucRoom(int _pageindex,int _pagesize){
		xml = "<infor " +
			    "pageindex=\""+String.valueOf(_pageindex)+"\" " +
			    "pagesize=\""+ String.valueOf(_pagesize) +"\" " +
			    "count=\"0\" " +
			    "/>";
	}
	
	/**
	 * Used for parsed replies; _xml becomes the body that getChildElementXML wraps in the query
	 * element.
	 */
	public MucRoom(List<RoomInfor> _rooms,String _xml){
		this.Rooms = _rooms;
		this.xml = _xml;
	}
	
	public List<RoomInfor> Rooms;
	public int Count;

	@Override
	public String getChildElementXML() {
		return "<query xmlns=\"sydavio:muc:mucroominfor\">"+ xml +"</query>";
	}
	
	public static List<RoomInfor> getMucRoom(XMPPConnection connection,int _pageindex,int _pagesize)
	{
		List<RoomInfor> rooms = null;
		
		
		PacketCollector responseCollector = null;
		try {
			MucRoom request = new MucRoom(_pageindex,_pagesize);
			request.setType(Type.GET);

			// Collect the response packets		
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(request.getPacketID()), new PacketTypeFilter(IQ.class));
			responseCollector = connection.createPacketCollector(packetFilter);
			
			//发送请求
			connection.sendPacket(request);
		
			
			// Wait up to a certain number of seconds for a reply.
			IQ response = (IQ) responseCollector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

			// nextResult waits twice the configured reply timeout; null here means no IQ with this
			// packet ID arrived in that time.
			if (response == null) {
				rooms = new ArrayList<RoomInfor>();
			} 
			else if (response instanceof MucRoom) 
			{
	            MucRoom n = (MucRoom) response;
	            // Hands back the list the provider built itself, not a copy.
	            rooms = n.Rooms;
	        }
			else {
				rooms = new ArrayList<RoomInfor>();
	        }
			
			
			
		} catch (Exception e) {
			rooms = new ArrayList<RoomInfor>();
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}
		
		return rooms;
	}
}
