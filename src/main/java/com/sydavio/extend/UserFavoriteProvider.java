/*
 * Parses a favorites query IQ into a UserFavorite holding three lists of items. parseIQ walks the
 * XML events until the closing query tag. On a GetFavorite, GetFavorited or GetHotFavorited start
 * tag it hands the same parser to parseList with type 1, 2 or 3, which reads item elements until a
 * section end tag and appends each item to the matching list. parseList returns with the parser on
 * that end tag, so parseIQ resumes from there.
 */
package com.sydavio.extend;

import com.sydavio.core.S;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserFavoriteProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        UserFavorite instance = new UserFavorite();
        boolean done = false;
        while (!done) {
        	// Events are read with next(), so only start and end tags are inspected; text and
        	// other events pass through the loop unused.
        	int eventType = parser.next();
               if (eventType == XmlPullParser.START_TAG) {
            	   if (parser.getName().equals("AddFavorite")) {                
            		   } else if (parser.getName().equals("RemoveFavorite")) {                
            		   } else if (parser.getName().equals("GetFavorite")) {       
                       parseList(parser,instance,1);       
                   } else if (parser.getName().equals("GetFavorited")) {         
           			   parseList(parser,instance,2);
                   } else if (parser.getName().equals("GetHotFavorited")) {         
          			   parseList(parser,instance,3);
                   }
                } 
               else if (eventType == XmlPullParser.END_TAG) {
                   // Only the end of query stops the loop; end tags of nested elements are skipped
                   // here.
                   if (parser.getName().equals("query")) {
                       done = true;
                   }
               }
        }
        return instance;    
    }
    
    /**
     * Reads item elements into one of the instance's lists until a section end tag, leaving the
     * parser on that tag for the caller's loop.
     */
    public void parseList(XmlPullParser parser, UserFavorite instance, int listType) throws Exception {
        boolean done = false;
        while (!done) {
        	int eventType = parser.next();
               if (eventType == XmlPullParser.START_TAG) {
            	   if (parser.getName().equals("item")) {    
            		   UserFavoriteItem item = new UserFavoriteItem();
            		   item.setUsername(parser.getAttributeValue("", "username"));  
            		   item.setNickname(parser.getAttributeValue("", "nickname"));
            		   // When the nickname attribute is absent, the nickname is replaced by
            		   // S.getSepString applied to the username and "@".
            		   if (parser.getAttributeValue("", "nickname") == null) {
            			   item.setNickname(S.getSepString(item.getUsername(), "@"));
            		   }
            		   item.setFavorite(parser.getAttributeValue("", "favorite")); 
               		   // listType picks the list: 1 FavoriteItems, 2 FavoritedItems, 3
               		   // HotFavoriteItems; with any other value the parsed item is dropped.
               		   if (listType == 1) {
            			   instance.FavoriteItems.add(item);                
            		   }
               		   else if (listType == 2) {
            			   instance.FavoritedItems.add(item);                
            		   }
            		   else if (listType == 3) {
            			   instance.HotFavoriteItems.add(item);                
            		   }
            	   } 
               }
               else if (eventType == XmlPullParser.END_TAG) {
                   // Ends on any of the three section end tags, not only the one that opened this
                   // section; item end tags are ignored.
                   if (parser.getName().equals("GetFavorite") || parser.getName().equals("GetFavorited") || parser.getName().equals("GetHotFavorited")) {
                       done = true;
                   }
               }
        }
    }
}
