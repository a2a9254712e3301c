/*
 * Builds a paged online-user query and, through getOnlineUser, sends it and blocks until the reply
 * with the same packet ID arrives or the wait times out. The xml field is the <infor> body. The
 * paging constructor makes it for requests, and OnlineUserProvider supplies its rebuilt XML with
 * Users and Count for replies. Timeouts, replies of another type and exceptions all give an empty
 * list.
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
 * Request/response IQ for a paged list of online users, namespace "sydavio:users:onlineuser".
 */
public class OnlineUser extends IQ{

	 /**
	  * Used unchanged by the no-argument constructor: page 0, size 20.
	  */
	 private String xml ="<infor pageindex=\"0\" pagesize=\"20\" count=\"0\" />";
	 
	 public OnlineUser(){
		 
	 }
	 
	 public OnlineUser(int _pageindex,int _pagesize){
		 xml = "<infor " +
		    "pageindex=\""+String.valueOf(_pageindex)+"\" " +
		    "pagesize=\""+ String.valueOf(_pagesize) +"\" " +
		    "count=\"0\" " +
		    "/>";
		 
	 }
	 
	 public OnlineUser(List<UserInfor> _users,String _xml){
		 this.Users = _users;
		 this.xml = _xml;
	 }
	 
	 public List<UserInfor> Users;
	 /**
	  * Filled from <infor> by the provider; requests leave it 0.
	  */
	 public int Count = 0;
	
	 @Override
	 public String getChildElementXML() {
		return "<query xmlns=\"sydavio:users:onlineuser\">"+ xml +"</query>";
	 }
		
	 public static List<UserInfor> getOnlineUser(XMPPConnection connection,int _pageindex,int _pagesize)
	 { 
		List<UserInfor> us = null;
				
		PacketCollector responseCollector = null;
		try {
			OnlineUser request = new OnlineUser(_pageindex,_pagesize);
			request.setType(Type.GET);

			// Collect the response packets		
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(request.getPacketID()), new PacketTypeFilter(IQ.class));
			// The collector is created before sending so that a fast reply is already queued; the
			// finally block cancels it on every path.
			responseCollector = connection.createPacketCollector(packetFilter);
			
			//发送请求
			connection.sendPacket(request);
		
			
			// Wait up to a certain number of seconds for a reply.
			IQ response = (IQ) responseCollector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

			if (response == null) {
				us = new ArrayList<UserInfor>();
			} else if (response instanceof OnlineUser) {
	            OnlineUser n = (OnlineUser) response;
	            // A reply parsed by OnlineUserProvider lands here, and its list is returned
	            // directly.
	            us = n.Users;
	        } else {
				us = new ArrayList<UserInfor>();
	        }
			
			
			
		} catch (Exception e) {
			// Errors look the same as an empty page to the caller.
			us =  new ArrayList<UserInfor>();
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}
		
		return us;
	 }
	 
}
