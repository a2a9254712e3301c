/*
 * Turns a dazcoin query reply into a new DazCoin by reading the attributes of whichever action,
 * remain or list element appears, and copying result flags, balance and paging values. For a list
 * element, parseList reads each item, converts its epoch-millisecond date to a formatted local
 * time string and appends it to the list. Parsing ends at the closing query tag.
 */
package com.sydavio.extend;

import android.text.format.Time;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DazCoinProvider implements IQProvider {

    public IQ parseIQ(  XmlPullParser parser ) throws Exception {
        DazCoin dazCoin = new DazCoin();
        boolean done = false;
        while ( !done) {
            int eventType = parser.next();
            if ( eventType == XmlPullParser.START_TAG) {
                if ( parser.getName().equals("action")) {
                    // A missing result attribute leaves the default false in place.
                    String result = parser.getAttributeValue("", "result");
                    if ( result != null) {
                        dazCoin.setResult(Boolean.valueOf( result));
                    }
                    dazCoin.setType(parser.getName());
                }
                else if (parser.getName().equals("remain")) {
                    String remain = parser.getAttributeValue("", "remain");
                    String result = parser.getAttributeValue("", "result");

                    if ( remain != null) {
                                // A non-numeric remain throws NumberFormatException, which
                                // propagates out of parseIQ.
                                dazCoin.setRemain(Integer.parseInt(remain));
                    }
                    if ( result != null) {
                        dazCoin.setResult(Boolean.parseBoolean(result));
                    }
                    dazCoin.setType(parser.getName());
                }
                else if (parser.getName().equals("list")) {
                    // page and size are required here: a missing attribute makes Integer.parseInt
                    // fail with NumberFormatException.
                    dazCoin.setPage(Integer.parseInt(parser.getAttributeValue("", "page")));
                    dazCoin.setSize(Integer.parseInt(parser.getAttributeValue("", "size")));
                    String result = parser.getAttributeValue("", "result");
                    if ( result != null) {
                        dazCoin.setResult(Boolean.parseBoolean(result));
                    }
                    parseList( parser, dazCoin );
                    // parseList has stopped on the closing list tag, so getName still returns
                    // "list" here.
                    dazCoin.setType(parser.getName());
                }
            } else if (eventType == XmlPullParser.END_TAG &&  parser.getName().equals("query")) {
                done = true;
            }
         }
        return dazCoin;
    }

    public void parseList( XmlPullParser parser, DazCoin dazCoin ) throws Exception {
        boolean done = false;
        while ( !done) {
            int eventType = parser.next();
            if ( eventType == XmlPullParser.START_TAG) {
                if ( parser.getName().equals("item")) {
                    String action = parser.getAttributeValue("", "action");
                    // The date attribute must be epoch milliseconds. Time formats it in its time
                    // zone as year-month-day hour:minute:second.
                    Time t = new Time();
                    t.set(Long.parseLong(parser.getAttributeValue("", "date")));
                    String date = t.format("%Y-%m-%d %H:%M:%S");
                    String cost = parser.getAttributeValue("", "cost");
                    dazCoin.AddDazCoinItem(action, date, Integer.parseInt(cost));
                }
               
            } else {
                // Stops at the end of the list, so items outside it are never read.
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("list")) {
                        done = true;
                }
            }
        }
    }
}
