/*
 * Turns the near-user reply into a NearUser by pulling events until the query end tag. Each <item>
 * yields a UserInfor from its first five attributes by position: user name, nickname, area,
 * description and distance. The fifth attribute of <infor> gives the total count. Every start tag,
 * text and non-query end tag is also rebuilt into a string with values escaped, which the returned
 * NearUser sends back from getChildElementXML.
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
 * Parses the "sydavio:users:nearuser" reply into a NearUser with the user list and the total
 * count.
 */
public class NearUserProvider implements IQProvider {

	@Override
	public IQ parseIQ(final XmlPullParser parser) throws Exception {
		StringBuffer buf = new StringBuffer();
		boolean done = false;		
		
		List<UserInfor> users = new ArrayList<UserInfor>();
		int count = 0;
		
		// parser.next() starts after the query start tag, so the loop sees only the content and
		// stops at the query end tag.
		while (!done) {
			
            int eventType = parser.next();
            
            if (eventType == XmlPullParser.START_TAG) {
            	buf.append("<").append(parser.getName() );
                               
                // Positional reads tie this to the server's attribute order, and an item with
                // fewer than five attributes fails here. Values are escaped only in buf: nickname
                // "Tom & Jo" is stored raw in the UserInfor but appears as Tom &amp; Jo in the
                // XML.
                if (parser.getName().equalsIgnoreCase("item")) {                	
                	buf.append(" ").append(parser.getAttributeName(0)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(0))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(1)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(1))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(2)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(2))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(3)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(3))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(4)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(4))).append("\"");
                	
                	UserInfor u = new UserInfor();
                	u.setUserName(parser.getAttributeValue(0));
                	u.setNickName(parser.getAttributeValue(1));              	
                    u.setArea(parser.getAttributeValue(2));
                    u.setDesc(parser.getAttributeValue(3));
                    // Distance is kept as the raw attribute string, with no parsing.
                    u.setDist(parser.getAttributeValue(4));
                                		                	                                   	                    
                   			
                    users.add(u);
                }
                
                // Expects pageindex, pagesize, lat, lon and count in that order, so index 4 is the
                // count; count="57" sets Count to 57. A non-numeric value throws out of parseIQ.
                if (parser.getName().equalsIgnoreCase("infor")) {                	
                	buf.append(" ").append(parser.getAttributeName(0)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(0))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(1)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(1))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(2)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(2))).append("\"");     
                	buf.append(" ").append(parser.getAttributeName(3)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(3))).append("\"");
                	buf.append(" ").append(parser.getAttributeName(4)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(4))).append("\""); 
                	
                    count = Integer.parseInt(parser.getAttributeValue(4));
                }
                
                buf.append(">");
            }
            else if (eventType == XmlPullParser.TEXT) {
            	// Text is re-escaped because getText returns it unescaped.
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
		
	
		// trim removes the whitespace text echoed around the elements.
		NearUser nu = new NearUser(users,buf.toString().trim());	
		nu.Count = count;
		return nu ;
	}

}
