/*
 * Keeps favorites for one user on one connection and talks to the server through this same IQ
 * instance, which each operation rewrites and resends. Every call rebuilds buf with one command
 * element inside the query, gives the packet a new ID, waits for a UserFavorite reply with that ID
 * and interprets its type. Adds and removals report success as a Boolean. The list calls merge the
 * reply's items into per-instance lists that grow page by page and reset when page 0 is requested.
 * Operations send through the stored connection, so the two-argument constructor is the one to
 * use.
 */
package com.sydavio.extend;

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
import org.jivesoftware.smack.util.StringUtils;

public class UserFavorite extends IQ{
	/**
	 * Default user for the overloads that take no username.
	 */
	String username;
	XMPPConnection connection;
	/**
	 * Holds the full query XML returned by getChildElementXML. Each operation replaces it before
	 * sending, so what goes out is the last command built.
	 */
	StringBuilder buf;
	

	/**
	 * Accumulated across GetFavorite calls and returned by reference, so a list the caller holds
	 * changes on later calls.
	 */
	public List<UserFavoriteItem> FavoriteItems=new ArrayList<UserFavoriteItem>();
	public List<UserFavoriteItem> FavoritedItems=new ArrayList<UserFavoriteItem>();
	public List<UserFavoriteItem> HotFavoriteItems=new ArrayList<UserFavoriteItem>();

	/**
	 * Leaves connection and username null; operations on such an instance hit a
	 * NullPointerException inside their try block and report false or null.
	 */
	public UserFavorite(){
		buf = new StringBuilder();
		buf.append("<query xmlns=\"sydavio:user:favorite\">");
		buf.append(getExtensionsXML());
		buf.append("</query>");
	}


	public UserFavorite(XMPPConnection _connection,String _username){
		this.connection = _connection;
		this.username = _username;
		buf = new StringBuilder();
		buf.append("<query xmlns=\"sydavio:user:favorite\">");
		buf.append(getExtensionsXML());
		buf.append("</query>");
	}

	public Boolean AddFavorite(String _favorite){
		return AddFavorite(this.username, _favorite);
	}

	/**
	 * A null or error reply gives false and a result reply gives true. A reply of any other type
	 * also falls through to true.
	 */
	public Boolean AddFavorite(String _username,String _favorite){

		buf = new StringBuilder();
		buf.append("<query xmlns=\"sydavio:user:favorite\" >");
		buf.append("<AddFavorite ");
		buf.append("username=\"").append(StringUtils.escapeForXML(_username)).append("\" ");
		buf.append("favorite=\"").append(StringUtils.escapeForXML(_favorite)).append("\" ");
		buf.append("/>");
		buf.append(getExtensionsXML());
		buf.append("</query>");
		this.setType(Type.GET);
		// A fresh ID is needed because this same object is resent; with the previous ID, the
		// collector could pick up a late reply to the earlier request.
		this.setPacketID(nextID());
		
		PacketCollector responseCollector = null;
		try {
			// Collect the response packets
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(this.getPacketID()),
					new PacketTypeFilter(UserFavorite.class));
			// Only UserFavorite instances with this ID are queued, so a reply parsed into another
			// IQ class leads to a null result after the timeout.
			responseCollector = this.connection.createPacketCollector(packetFilter);

			//发送请求
			this.connection.sendPacket(this);

			// Wait up to a certain number of seconds for a reply.
			UserFavorite response = (UserFavorite) responseCollector.nextResult(SmackConfiguration
					.getPacketReplyTimeout() * 2);

			// nextResult waits twice the configured reply timeout; null means no matching reply
			// arrived.
			if (response == null || response.getType() == IQ.Type.ERROR) {
				return false;
			}
			else if (response.getType() == IQ.Type.RESULT) {			
				return true;
			}
		} catch (Exception e) {
			// The exception is only printed, and the caller sees false.
			e.printStackTrace();
			return false;
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}

		return true;

	}

	public Boolean RemoveFavorite(String _favorite){
		return RemoveFavorite(this.username, _favorite);
	}

	/**
	 * Same exchange as AddFavorite but with a RemoveFavorite element; reply types map to the
	 * return value in the same way.
	 */
	public Boolean RemoveFavorite(String _username,String _favorite){

		buf = new StringBuilder();
		buf.append("<query xmlns=\"sydavio:user:favorite\" >");
		buf.append("<RemoveFavorite ");
		buf.append("username=\"").append(StringUtils.escapeForXML(_username)).append("\" ");
		buf.append("favorite=\"").append(StringUtils.escapeForXML(_favorite)).append("\" ");
		buf.append("/>");
		buf.append(getExtensionsXML());
		buf.append("</query>");
		this.setType(Type.GET);
		this.setPacketID(nextID());
		
		PacketCollector responseCollector = null;
		try {
			// Collect the response packets
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(this.getPacketID()),
					new PacketTypeFilter(UserFavorite.class));
			responseCollector = this.connection.createPacketCollector(packetFilter);

			//发送请求
			this.connection.sendPacket(this);

			// Wait up to a certain number of seconds for a reply.
			UserFavorite response = (UserFavorite) responseCollector.nextResult(SmackConfiguration
					.getPacketReplyTimeout() * 2);

			if (response == null || response.getType() == IQ.Type.ERROR) {
				return false;
			}
			else if (response.getType() == IQ.Type.RESULT) {			
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}

		return true;
	}
	
	public List<UserFavoriteItem> GetFavorite(int page,int size){
		return this.GetFavorite(this.username, page, size);
	}


	/**
	 * Returns null on a timeout, an error reply or an exception, and leaves FavoriteItems
	 * unchanged in those cases.
	 */
	public List<UserFavoriteItem> GetFavorite(String _username,int page,int size){
		buf = new StringBuilder();
		buf.append("<query xmlns=\"sydavio:user:favorite\" >");
		buf.append("<GetFavorite ");
		buf.append("username=\"").append(StringUtils.escapeForXML(_username)).append("\" ");
		buf.append("page=\"").append(String.valueOf(page)).append("\" ");
		buf.append("size=\"").append(String.valueOf(size)).append("\" ");
		buf.append("/>");
		buf.append(getExtensionsXML());
		buf.append("</query>");
		this.setType(Type.GET);
		this.setPacketID(nextID());
		
		PacketCollector responseCollector = null;
		try {
			// Collect the response packets
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(this.getPacketID()),
					new PacketTypeFilter(UserFavorite.class));
			responseCollector = this.connection.createPacketCollector(packetFilter);

			//发送请求
			this.connection.sendPacket(this);

			// Wait up to a certain number of seconds for a reply.
			UserFavorite response = (UserFavorite) responseCollector.nextResult(SmackConfiguration
					.getPacketReplyTimeout() * 2);

			if (response == null || response.getType() == IQ.Type.ERROR) {
				return null;
			}
			else if (response.getType() == IQ.Type.RESULT) {
				// Page 0 starts over and later pages append. Example: GetFavorite(0,10) and then
				// GetFavorite(1,10), with ten items in each reply, leaves twenty items in the
				// list.
				if(page == 0){
					FavoriteItems.clear();
				}
				// Inserting at size() appends the reply's items to the end.
				FavoriteItems.addAll(FavoriteItems.size(),response.FavoriteItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}

		return FavoriteItems;
	}
	
	
	public List<UserFavoriteItem> GetFavorited(int page,int size){
		return this.GetFavorited(this.username, page, size);
	}


	/**
	 * Same paging as GetFavorite, but it sends GetFavorited and fills FavoritedItems from the
	 * reply's FavoritedItems.
	 */
	public List<UserFavoriteItem> GetFavorited(String _username,int page,int size){
		buf = new StringBuilder();
		buf.append("<query xmlns=\"sydavio:user:favorite\" >");
		buf.append("<GetFavorited ");
		buf.append("username=\"").append(StringUtils.escapeForXML(_username)).append("\" ");
		buf.append("page=\"").append(String.valueOf(page)).append("\" ");
		buf.append("size=\"").append(String.valueOf(size)).append("\" ");
		buf.append("/>");
		buf.append(getExtensionsXML());
		buf.append("</query>");
		this.setType(Type.GET);
		this.setPacketID(nextID());
		
		PacketCollector responseCollector = null;
		try {
			// Collect the response packets
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(this.getPacketID()),
					new PacketTypeFilter(UserFavorite.class));
			responseCollector = this.connection.createPacketCollector(packetFilter);

			//发送请求
			this.connection.sendPacket(this);

			// Wait up to a certain number of seconds for a reply.
			UserFavorite response = (UserFavorite) responseCollector.nextResult(SmackConfiguration
					.getPacketReplyTimeout() * 2);

			if (response == null || response.getType() == IQ.Type.ERROR) {
				return null;
			}
			else if (response.getType() == IQ.Type.RESULT) {
				if(page == 0){
					FavoritedItems.clear();
				}
				FavoritedItems.addAll(FavoritedItems.size(),response.FavoritedItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}

		return FavoritedItems;
	}
	
	/**
	 * Sends no username. A timeout or an error reply returns null; an exception is printed, and
	 * the current HotFavoriteItems are returned unchanged.
	 */
	public List<UserFavoriteItem> GetHotFavorited(int page,int size){
		buf = new StringBuilder();
		buf.append("<query xmlns=\"sydavio:user:favorite\" >");
		buf.append("<GetHotFavorited ");
		buf.append("page=\"").append(String.valueOf(page)).append("\" ");
		buf.append("size=\"").append(String.valueOf(size)).append("\" ");
		buf.append("/>");
		buf.append(getExtensionsXML());
		buf.append("</query>");
		this.setType(Type.GET);
		this.setPacketID(nextID());
		
		PacketCollector responseCollector = null;
		try {
			// Collect the response packets
			PacketFilter packetFilter = new AndFilter(new PacketIDFilter(this.getPacketID()),
					new PacketTypeFilter(UserFavorite.class));
			responseCollector = this.connection.createPacketCollector(packetFilter);

			//发送请求
			this.connection.sendPacket(this);

			// Wait up to a certain number of seconds for a reply.
			UserFavorite response = (UserFavorite) responseCollector.nextResult(SmackConfiguration
					.getPacketReplyTimeout() * 2);

			if (response == null || response.getType() == IQ.Type.ERROR) {
				return null;
			}
			else if (response.getType() == IQ.Type.RESULT) {
				if(page == 0){
					HotFavoriteItems.clear();
				}
				HotFavoriteItems.addAll(HotFavoriteItems.size(),response.HotFavoriteItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Stop queuing results
			if (responseCollector != null) responseCollector.cancel();
		}

		return HotFavoriteItems;
	}

	@Override
	public String getChildElementXML() {

		// Returns whatever the last operation or constructor put in buf; the constructors' version
		// holds only the extensions present at construction.
		return buf.toString();
	}

}
