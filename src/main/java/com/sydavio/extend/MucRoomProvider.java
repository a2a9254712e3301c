/*
 * Reads the room-list reply with a pull parser, from the event after the query start tag up to its
 * end tag. Each <item> becomes a RoomInfor from its first three attributes by position (room,
 * name, occupant count), and the third attribute of <infor> gives the total count. Alongside,
 * every tag and text is written back into a string, so the returned MucRoom re-emits that content
 * from getChildElementXML.
 */
package com.sydavio.extend;

import com.sydavio.core.RoomInfor;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the "sydavio:muc:mucroominfor" reply into a MucRoom, rebuilding the child XML as it
 * reads.
 */
public class MucRoomProvider implements IQProvider {

	@Override
	public IQ parseIQ(final XmlPullParser parser) throws Exception {
		StringBuffer buf = new StringBuffer();
		boolean done = false;		
		
		List<RoomInfor> rms = new ArrayList<RoomInfor>();
		int count=0;
		
		// Loops until the closing query tag; end tags of nested elements are echoed into buf
		// instead of stopping the loop.
		while (!done) {
			
            int eventType = parser.next();
            
            if (eventType == XmlPullParser.START_TAG) {
            	buf.append("<").append(parser.getName() );
                               
                // Attributes are read by index, not by name, so the server must send them in this
                // order, and a tag with fewer than three attributes makes these reads fail.
                // Example: name="A&B" is written to buf as A&amp;B, while setName gets A&B
                // unchanged.
                if (parser.getName().equalsIgnoreCase("item")) {                	
                	buf.append(" ").append(parser.getAttributeName(0)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(0))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(1)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(1))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(2)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(2))).append("\"");
                	
                	RoomInfor rm=new RoomInfor();
                	rm.setRoom(parser.getAttributeValue(0));
                	rm.setName(parser.getAttributeValue(1));              	
                    // A non-numeric occupant count throws NumberFormatException out of parseIQ.
                    rm.setOccupantsCount(Integer.parseInt(parser.getAttributeValue(2)));
                                		                	                                   	                    
                    rms.add(rm);
                }
                
                if (parser.getName().equalsIgnoreCase("infor")) {                	
                	buf.append(" ").append(parser.getAttributeName(0)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(0))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(1)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(1))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(2)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(2))).append("\"");                	                    	                    
                    // Index 2 is the count only when pageindex and pagesize come before it, as in
                    // the requests MucRoom builds; count="35" sets Count to 35.
                    count = Integer.parseInt(parser.getAttributeValue(2));
                }
                
                buf.append(">");
            }
            else if (eventType == XmlPullParser.TEXT) {
            	buf.append(StringUtils.escapeForXML(parser.getText()));
                
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("query".equals(parser.getName())) {
                    done = true;
                } 
                else {
                	buf.append("</").append(parser.getName()).append(">");
                }
            }
        }
		
		// trim drops the whitespace text around elements that was echoed into buf.
		MucRoom mr = new MucRoom(rms,buf.toString().trim());
		mr.Count = count;
		return mr ;
	}

}
