/*
 * Builds a paged query for users near a latitude and longitude, and getNearUser sends it and waits
 * for the matching reply. The xml field is the <infor> body. The five-argument constructor fills
 * page, size and position for requests, and NearUserProvider passes its rebuilt XML together with
 * Users and Count for replies. A timeout, a reply of another type or an exception all yield an
 * empty list.
 */
package com.sydavio.extend;

import com.sydavio.core.UserInfor;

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
 * Request/response IQ for a paged list of users near a location, namespace
 * "sydavio:users:nearuser".
 */
public class NearUser extends IQ {
	 private String xml ="<infor pageindex=\"0\" pagesize=\"20\" lat=\"0.0\" lon=\"0.0\" count=\"0\" />";
			
	 public NearUser(){
		 
	 }
	 
	 public NearUser(int _pageindex,int _pagesize, double _lat,double _lon){
		 // Coordinates use Double's string form, e.g. 31.2 and 121.5 give lat="31.2" lon="121.5";
		 // count is sent as 0.
		 xml = "<infor " +
		    "pageindex=\""+String.valueOf(_pageindex)+"\" " +
		    "pagesize=\""+ String.valueOf(_pagesize) +"\" " +
		    "lat=\""+ String.valueOf(_lat) +"\" " +
		    "lon=\""+ String.valueOf(_lon) +"\" " +
		    "count=\"0\" " +
		    "/>";
		 
	 }
	 
	 public NearUser(List<UserInfor> _users,String _xml){
		 this.Users = _users;
		 this.xml = _xml;
	 }
	 
	 public List<UserInfor> Users;
	 /**
	  * Set from the <infor> count by the provider; stays 0 on requests.
	  */
	 public int Count = 0;
	
	 @Override
	 public String getChildElementXML() {
		return "<query xmlns=\"sydavio:users:nearuser\">"+ xml +"</query>";
	 }
		
	 public static List<UserInfor> getNearUser(XMPPConnection connection,int _pageindex,int _pagesize,double _lat,double _lon)
	 { 
		List<UserInfor> us = null;
				
		PacketCollector responseCollector = null;
		try {
			NearUser request = new NearUser(_pageindex,_pagesize,_lat,_lon);
			request.setType(Type.GET);

			// Collect the response packets		
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(request.getPacketID()), new PacketTypeFilter(IQ.class));
			responseCollector = connection.createPacketCollector(packetFilter);
			
			//发送请求
			connection.sendPacket(request);
		
			
			// Wait up to a certain number of seconds for a reply.
			IQ response = (IQ) responseCollector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

			// null means no IQ with this packet ID arrived within twice the configured reply
			// timeout.
			if (response == null) {
				us = new ArrayList<UserInfor>();
			} else if (response instanceof NearUser) {
	            NearUser n = (NearUser) response;
	            // Returns the provider's list itself, not a copy.
	            us = n.Users;
	        } else {
				us = new ArrayList<UserInfor>();
	        }
			
			
			
		} catch (Exception e) {
			// Any failure while sending or waiting ends here, and callers cannot tell it from an
			// empty page.
			us =  new ArrayList<UserInfor>();
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}
		
		return us;
	 }
}
