/*
 * Posts live messages and comments, and reads them back in pages. Each request method rewrites buf
 * with the full query, marks the IQ as GET with a fresh packet ID, sends this instance and waits
 * for a DazLive reply with that ID. DazLiveProvider parses the reply into a separate DazLive whose
 * Items are then merged here. getDazLives fills Items with posts. getDazLiveComments attaches
 * comments to the post in Items whose date matches, so posts must be loaded before their comments.
 * The add methods report only whether a non-error reply arrived.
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

/**
 * IQ for the sydavio:message:dazlive namespace. Each request method rebuilds buf, and
 * getChildElementXML returns buf as it stands, so buf must be set before sending. Items collects
 * the live posts fetched so far.
 */
public class DazLive extends IQ {

    /**
     * Posts loaded so far, each carrying its own Comments. In parsed reply instances it holds
     * either posts or comments.
     */
    public List<DazLiveItem> Items = new ArrayList<DazLiveItem>();
    /**
     * The complete query element that getChildElementXML returns, set by the last request method
     * called.
     */
    StringBuilder buf;
    XMPPConnection connection;
    String username;

    /**
     * Used by DazLiveProvider for replies; buf holds an empty query so the instance still
     * serialises.
     */
    public DazLive() {
        buf = new StringBuilder();
        buf.append("<query xmlns=\"sydavio:message:dazlive\">");
        buf.append(getExtensionsXML());
        buf.append("</query>");
    }

    public DazLive(XMPPConnection connection, String username) {
        this.connection = connection;
        this.username = username;

        buf = new StringBuilder();
        buf.append("<query xmlns=\"sydavio:message:dazlive\">");
        buf.append(getExtensionsXML());
        buf.append("</query>");
    }

    /**
     * Posts under the username given to the two-argument constructor.
     */
    public Boolean addDazLive(String _content, String _image, String _lat, String _lon) {
        return addDazLive(username, _content, _image, _lat, _lon);
    }

    /**
     * Returns false on timeout, on an error-type reply or on exception, and true for any other
     * reply with this packet ID.
     */
    public Boolean addDazLive(String _username, String _content, String _image, String _lat, String _lon) {
        buf = new StringBuilder();
        buf.append("<query xmlns=\"sydavio:message:dazlive\" >");
        buf.append("<addDazLive ");
        buf.append("username=\"").append(StringUtils.escapeForXML(_username)).append("\" ");
        buf.append("content=\"").append(StringUtils.escapeForXML(_content)).append("\" ");
        buf.append("image=\"").append(StringUtils.escapeForXML(_image)).append("\" ");
        buf.append("lat=\"").append(StringUtils.escapeForXML(_lat)).append("\" ");
        buf.append("lon=\"").append(StringUtils.escapeForXML(_lon)).append("\" ");
        buf.append("/>");
        buf.append(getExtensionsXML());
        buf.append("</query>");

        setType(Type.GET);
        // A fresh ID for each request keeps this instance's collector from matching an earlier
        // reply.
        setPacketID(nextID());
        PacketCollector collector = null;
        try {
            PacketFilter filter = new AndFilter(new PacketIDFilter(getPacketID()), new PacketTypeFilter(DazLive.class));
            collector = connection.createPacketCollector(filter);

            connection.sendPacket(this);

            DazLive instance = (DazLive) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

            if (instance == null || instance.getType() == Type.ERROR) //'出錯了！'可能封包連線有誤
            {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        } finally {
            // 停止搜尋封包
            if (collector != null) collector.cancel();
        }

        return true;
    }

    /**
     * Page 0 replaces Items, and later pages append. For example, pages 0 and 1 with size 20 leave
     * up to 40 posts. Returns null on timeout, error or exception, but returns the full Items list
     * on success.
     */
    public List<DazLiveItem> getDazLives(int page, int size) {

        buf = new StringBuilder();
        buf.append("<query xmlns=\"sydavio:message:dazlive\" >");
        buf.append("<getDazLives ");
        buf.append("page=\"").append(String.valueOf(page)).append("\" ");
        buf.append("size=\"").append(String.valueOf(size)).append("\" ");
        buf.append("/>");
        buf.append(getExtensionsXML());
        buf.append("</query>");

        setType(Type.GET);
        setPacketID(nextID());
        PacketCollector collector = null;
        try {
            PacketFilter filter = new AndFilter(new PacketIDFilter(getPacketID()),
                    new PacketTypeFilter(DazLive.class));
            collector = connection.createPacketCollector(filter);

            connection.sendPacket(this);

            DazLive instance = (DazLive) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

            if (instance == null || instance.getType() == Type.ERROR) //'出錯了！'可能封包連線有誤
            {
                return null;
            } else if (instance.getType() == Type.RESULT) {
                // 如果是第一頁重載時，就清除之前的紀錄
                if (page == 0) {
                    this.Items.clear();
                }

                this.Items.addAll(this.Items.size(), instance.Items);

                return this.Items;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        } finally {
            // 停止搜尋封包
            if (collector != null) collector.cancel();
        }

        return this.Items;
    }

    /**
     * Comments as the username given to the two-argument constructor.
     */
    public Boolean addDazLiveComment(String _content, String _livedate) {
        return addDazLiveComment(username, _content, _livedate);
    }

    public Boolean addDazLiveComment(String _username, String _content, String _livedate) {
        buf = new StringBuilder();
        buf.append("<query xmlns=\"sydavio:message:dazlive\" >");
        buf.append("<addDazLiveComment ");
        buf.append("username=\"").append(StringUtils.escapeForXML(_username)).append("\" ");
        buf.append("content=\"").append(StringUtils.escapeForXML(_content)).append("\" ");
        buf.append("livedate=\"").append(StringUtils.escapeForXML(_livedate)).append("\" ");
        buf.append("/>");
        buf.append(getExtensionsXML());
        buf.append("</query>");

        setType(Type.GET);
        setPacketID(nextID());
        PacketCollector collector = null;
        try {
            PacketFilter filter = new AndFilter(new PacketIDFilter(getPacketID()),
                    new PacketTypeFilter(DazLive.class));
            collector = connection.createPacketCollector(filter);

            connection.sendPacket(this);

            DazLive instance = (DazLive) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

            if (instance == null || instance.getType() == Type.ERROR) //'出錯了！'可能封包連線有誤
            {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        } finally {
            // 停止搜尋封包
            if (collector != null) collector.cancel();
        }

        return true;
    }

    /**
     * The post date serves as the key. Comments go only to the first loaded post whose date equals
     * _livedate, with page 0 replacing its comments and later pages appending. Returns null if no
     * such post is in Items, or on timeout, error or exception.
     */
    public List<DazLiveItem> getDazLiveComments(String _livedate, int page, int size) {
        buf = new StringBuilder();
        buf.append("<query xmlns=\"sydavio:message:dazlive\" >");
        buf.append("<getDazLiveComments ");
        // String.valueOf turns a null date into the text "null" instead of failing.
        buf.append("livedate=\"").append(StringUtils.escapeForXML(String.valueOf(_livedate))).append("\" ");
        buf.append("page=\"").append(String.valueOf(page)).append("\" ");
        buf.append("size=\"").append(String.valueOf(size)).append("\" ");
        buf.append("/>");
        buf.append(getExtensionsXML());
        buf.append("</query>");

        setType(Type.GET);
        setPacketID(nextID());
        PacketCollector collector = null;
        try {
            PacketFilter filter = new AndFilter(new PacketIDFilter(getPacketID()),
                    new PacketTypeFilter(DazLive.class));
            collector = connection.createPacketCollector(filter);

            connection.sendPacket(this);

            DazLive instance = (DazLive) collector.nextResult(
                    SmackConfiguration.getPacketReplyTimeout() * 2);

            if (instance == null || instance.getType() == Type.ERROR) //'出錯了！'可能封包連線有誤
            {
                return null;
            } else {
                if (instance.getType() == Type.RESULT) {

                    for (DazLiveItem item : this.Items) {
                        if (item.getDate().equals(_livedate)) {
                            // 如果是第一頁重載時，就清除之前的紀錄
                            if (page == 0) {
                                item.Comments.clear();
                            }

                            // Appends at the current end, so pages accumulate in request order.
                            item.Comments.addAll(item.Comments.size(), instance.Items);
                            return item.Comments;
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        } finally {
            // 停止搜尋封包
            if (collector != null) collector.cancel();
        }

        return null;
    }

    /**
     * Returns whatever the last request method wrote, or the empty query from a constructor.
     */
    public String getChildElementXML() {
        return buf.toString();
    }
}
