/*
 * Parses the online-user reply into an OnlineUser, pulling events until the query end tag. Each
 * <item> gives a UserInfor from its first four attributes by position: user name, nickname, area
 * and description, with no distance. The third attribute of <infor> gives the total count. Every
 * tag and text is also echoed with escaped values into a string, which the returned OnlineUser
 * re-emits from getChildElementXML.
 */
package com.sydavio.extend;

import com.sydavio.core.UserInfor;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the "sydavio:users:onlineuser" reply into an OnlineUser.
 */
public class OnlineUserProvider implements IQProvider {

	@Override
	public IQ parseIQ(final XmlPullParser parser) throws Exception {
		StringBuffer buf = new StringBuffer();
		boolean done = false;		
		
		List<UserInfor> users = new ArrayList<UserInfor>();
		int count = 0;
		
		while (!done) {
			
            // Advances one event per pass; start tags, text and end tags other than query are
            // copied into buf.
            int eventType = parser.next();
            
            if (eventType == XmlPullParser.START_TAG) {
            	buf.append("<").append(parser.getName() );
                               
                // Attribute order is fixed by index. An item with fewer than four attributes
                // fails, and reordered attributes land in the wrong setters. Only four attributes
                // are copied, so any further attribute on an item is absent from buf as well.
                if (parser.getName().equalsIgnoreCase("item")) {                	
                	buf.append(" ").append(parser.getAttributeName(0)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(0))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(1)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(1))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(2)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(2))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(3)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(3))).append("\"");
                	
                	UserInfor u = new UserInfor();
                	u.setUserName(parser.getAttributeValue(0));
                	u.setNickName(parser.getAttributeValue(1));              	
                    u.setArea(parser.getAttributeValue(2));
                    u.setDesc(parser.getAttributeValue(3));
                                		                	                                   	                    
                   			
                    users.add(u);
                }
                
                // With pageindex, pagesize and count in that order, index 2 is the count;
                // count="120" sets Count to 120. Non-numeric text throws NumberFormatException out
                // of parseIQ.
                if (parser.getName().equalsIgnoreCase("infor")) {                	
                	buf.append(" ").append(parser.getAttributeName(0)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(0))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(1)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(1))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(2)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(2))).append("\"");                	                        
                    count = Integer.parseInt(parser.getAttributeValue(2));
                }
                
                buf.append(">");
            }
            else if (eventType == XmlPullParser.TEXT) {
            	buf.append(StringUtils.escapeForXML(parser.getText()));
                
            } else if (eventType == XmlPullParser.END_TAG) {
                // The closing query tag ends the loop and is not written to buf, because
                // getChildElementXML adds its own query wrapper.
                if ("query".equals(parser.getName())) {
                    done = true;
                } 
                else {
                	buf.append("</").append(parser.getName()).append(">");
                }
            }
        }
		
	
		// trim cuts the surrounding whitespace text from the rebuilt XML.
		OnlineUser ou = new OnlineUser(users,buf.toString().trim());	
		ou.Count = count;
		return ou ;
	}

}
