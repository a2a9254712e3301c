/*
 * Turns a checkversion query reply into a ClientVersion by reading the three attributes of the
 * version element by position: the first as current version, the second as allowed versions and
 * the third as newest version. Parsing returns as soon as the closing query tag is reached.
 */
package com.sydavio.extend;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class ClientVersionProvider implements IQProvider {
    
    public ClientVersionProvider() {        
    }
    
    public IQ parseIQ(XmlPullParser parser) throws Exception {        
        // These defaults go into the result unchanged when the reply has no version element.
        String currentversion = "currentversion";
        String allowversion = "allowversion";
        String newversion = "all";        
        StringBuffer buffer = new StringBuffer();
        
        
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                buffer.append("<" + parser.getName());
                // The attributes are taken by index, not by name, so the server must send
                // currentversion, allowversion and newversion in exactly that order.
                if (parser.getName().equalsIgnoreCase("version")){
                    buffer.append(" " + parser.getAttributeName(0) + "=\"" + parser.getAttributeValue(0) + "\"");
                    buffer.append(" " + parser.getAttributeName(1) + "=\"" + parser.getAttributeValue(1) + "\"");
                    buffer.append(" " + parser.getAttributeName(2) + "=\"" + parser.getAttributeValue(2) + "\"");
                    
                    currentversion = parser.getAttributeValue(0);
                    allowversion = parser.getAttributeValue(1);
                    newversion = parser.getAttributeValue(2);
                }                
                buffer.append(">");
            } else if (eventType == XmlPullParser.END_TAG) {
                // Returning here leaves the parser positioned on the closing query tag.
                if ("query".equals(parser.getName())) {                    
                    return new ClientVersion(currentversion, allowversion, newversion);
                }
                else{
                    buffer.append("</" + parser.getName() + ">");
                }
            }
            else if (eventType == XmlPullParser.TEXT) {
                buffer.append(StringUtils.escapeForXML(parser.getText()));
            }
        }
        return null;
    }
    
}
