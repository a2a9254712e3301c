/*
 * Turns a dazlive query reply into a new DazLive. Replies to add requests carry nothing that is
 * read here. getDazLives and getDazLiveComments replies go through parseList, with mode 1 for
 * posts and mode 2 for comments. Each item becomes a DazLiveItem in Items. For posts, the distance
 * is recomputed from the device position and a default image is filled in.
 */
package com.sydavio.extend;

import com.sydavio.core.DazLocation;
import com.sydavio.service.dazService;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DazLiveProvider implements IQProvider {

    public IQ parseIQ( XmlPullParser parser ) throws Exception {

        DazLive instance = new DazLive();
        boolean done = false;
        while ( !done) {
            int eventType = parser.next();
            if ( eventType == XmlPullParser.START_TAG ) {

                if (parser.getName().equals("addDazLive")
                        || parser.getName().equals("addDazLiveComment")) {
                    // no payload to read for add replies
                } else {
                    if ( parser.getName().equals("getDazLives")) {
                        parseList( parser, instance, 1 );
                    }
                    else if ( parser.getName().equals("getDazLiveComments")) {
                        parseList( parser, instance, 2 );
                    }

                }
            } else if (eventType == XmlPullParser.END_TAG &&  parser.getName().equals("query")) {
                done = true;
            }
        }
        return instance;
    }

    /**
     * type 1 marks posts and adds the distance and image handling; any other value reads the items
     * as plain comments.
     */
    private void parseList( XmlPullParser parser, DazLive instance, int type ) throws XmlPullParserException, IOException {
        boolean done = false;

        while ( !done) {

            int eventType = parser.next();
            if ( eventType == XmlPullParser.START_TAG) {
                if ( parser.getName().equals("item")) {
                    DazLiveItem di = new DazLiveItem();

                    di.setUsername(parser.getAttributeValue("", "username"));
                    di.setContent(parser.getAttributeValue("", "content"));
                    di.setDate(parser.getAttributeValue("", "date"));
                    di.setLat(parser.getAttributeValue("", "lat"));
                    di.setLon(parser.getAttributeValue("", "lon"));
                    // The server's distance is kept for comments but replaced for posts just
                    // below.
                    di.setDistance(parser.getAttributeValue("", "distance") );
                    di.setCommentcount(parser.getAttributeValue("", "commentcount") );
                    if ( type == 1){
                        // Uses the post's lat and lon together with the position in
                        // dazService.client. A missing or non-numeric lat or lon makes
                        // Double.parseDouble throw, which aborts the whole parse.
                        di.setDistance(String.valueOf(DazLocation.CalDistance(Double.parseDouble(di.getLat()), Double.parseDouble(di.getLon()), dazService.client.lat, dazService.client.lon)));
                        // Cuts the text to one digit after the point; for example, "3.14159" has
                        // its point at index 1, so substring(0, 3) gives "3.1".
                        di.setDistance(di.getDistance().substring(0, di.getDistance().indexOf(".") + 2));
                        // Posts without an image attribute get "nopic.jpg".
                        di.setImage(parser.getAttributeValue("", "image") == null ? "nopic.jpg" : parser.getAttributeValue("", "image"));
                    }
                    instance.Items.add(di);
                }
            }
            else if ( eventType == XmlPullParser.END_TAG) {
                // Ends at the closing tag of the list element, which returns control to parseIQ.
                if (parser.getName().equals("getDazLives") || parser.getName().equals("getDazLiveComments") ) {
                    done = true;
                } 
            }
        }
    }
}
