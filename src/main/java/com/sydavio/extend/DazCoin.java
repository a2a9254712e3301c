/*
 * Client side of a coin ledger: it records an action with a cost, fetches the balance, and fetches
 * paged history. Each request method sets the type field, marks the IQ as GET with a fresh packet
 * ID, sends this same instance and waits on a collector for the reply with that ID.
 * getChildElementXML writes the child element that matches the current type. DazCoinProvider
 * parses replies into a separate DazCoin, and its remain, result and list are copied back into
 * this instance. Requests need the connection and username from the two-argument constructor.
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
 * IQ for the sydavio:user:dazcoin namespace. The type field chooses which child element
 * getChildElementXML writes: action, remain or list. An instance built with the connection and
 * username is reused for every request.
 */
public class DazCoin extends IQ {

    /**
     * Success flag taken from the last remain reply; it is set to false when that reply times out.
     */
    Boolean result = false;
    int remain = 0;
    /**
     * Sent with list requests; getItems() reuses the current size, which starts at 50.
     */
    int page = 0, size = 50;
    /**
     * History gathered across pages; in parsed replies it holds only that reply's items.
     */
    public List<DazCoinItem> list = new ArrayList<DazCoinItem>();
    /**
     * A single item that every AddAction call overwrites before sending.
     */
    DazCoinItem actionItem = new DazCoinItem();
    XMPPConnection connection;
    /**
     * type must be one of "action", "remain" or "list" before sending, because getChildElementXML
     * calls type.equals and cannot handle null.
     */
    String username, type;
    Long lastOrder = 0L;

    public DazCoin() {
    }

    public DazCoin(String type) {
        this.type = type;
    }

    public DazCoin(XMPPConnection connection, String username) {
        this.connection = connection;
        this.username = username;
    }

    /**
     * Stamps the action with the current epoch milliseconds as text. Returns true when a DazCoin
     * reply with this packet ID arrives in time, without reading its result flag. Returns false on
     * timeout or exception.
     */
    public Boolean AddAction(String _action, int _cost) {
        actionItem.setAction(_action);
        actionItem.setActionDate(String.valueOf(System.currentTimeMillis()));
        actionItem.setCost(_cost);

        type = "action";
        setType(Type.GET);
        // A new ID for each call keeps the collector from matching a reply to an earlier request
        // from this same instance.
        setPacketID(nextID());

        PacketCollector collector = null;
        try {
            PacketFilter filter = new AndFilter(new PacketIDFilter(
                    getPacketID()), new PacketTypeFilter(DazCoin.class));
            collector = connection.createPacketCollector(filter);

            connection.sendPacket(this);

            DazCoin dc = (DazCoin) collector
                    .nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

            if (dc == null) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (collector != null) collector.cancel();
        }

        return true;
    }


    public Boolean buyCoin(String _action, int _cost) {
        return AddAction(_action, _cost);
    }

    public Boolean getMoney(String _action, int _cost) {
        // Sends the cost negated, so getMoney("x", 30) records -30, while buyCoin passes it
        // unchanged.
        return AddAction(_action, -_cost);
    }

    /**
     * Called by DazCoinProvider while it reads list items, with the date already formatted.
     */
    public void AddDazCoinItem(String _action, String _date, int _cost) {
        DazCoinItem dc = new DazCoinItem();
        dc.setAction(_action);
        dc.setActionDate(_date);
        dc.setCost(_cost);

        this.list.add(dc);
    }

    /**
     * Page 0 clears the list before appending; later pages append to the end. For example, page 0
     * then page 1 with size 50 can leave up to 100 items. On timeout or any exception, including a
     * reply that is not a DazCoin, the list comes back unchanged.
     */
    public List<DazCoinItem> getItems(int _page, int _size) {
        this.page = _page;
        this.size = _size;

        type = "list";
        setType(Type.GET);
        setPacketID(nextID());

        PacketCollector collector = null;
        try {
            PacketFilter filter = new AndFilter(new PacketIDFilter(
                    getPacketID()), new PacketTypeFilter(IQ.class));
            collector = connection.createPacketCollector(filter);

            connection.sendPacket(this);

            DazCoin dc = (DazCoin) collector
                    .nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

            if (dc == null) {
                return list;
            }
            // 如果是第一頁重載時，就清除之前的紀錄
            if (page == 0) {
                list.clear();
            }

            this.list.addAll(this.list.size(), dc.getList());

        } catch (Exception ex) {
            ex.printStackTrace();

            return this.list;
        } finally {
            if (collector != null) collector.cancel();
        }

        return this.list;
    }

    public List<DazCoinItem> getItems() {
        // Reloads the first page, which replaces the history gathered so far.
        return getItems(0, size);
    }

    /**
     * Returns the balance from the reply. On timeout or exception it returns the previously stored
     * balance, so a stale value looks the same as a fresh one.
     */
    public int updateRemain() {

        type = "remain";
        setType(Type.GET);
        setPacketID(nextID());

        PacketCollector collector = null;
        try {
            PacketFilter filter = new AndFilter(new PacketIDFilter(
                    getPacketID()), new PacketTypeFilter(IQ.class));
            collector = connection.createPacketCollector(filter);
            connection.sendPacket(this);

            DazCoin dc = (DazCoin) collector
                    .nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

            if (dc == null) {
                result = false;
                return remain;
            } else {
                remain = dc.getRemain();
                result = dc.getResult();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            return remain;
        } finally {
            // 停止搜尋封包
            if (collector != null) collector.cancel();
        }

        return remain;
    }

    public String getUsername() {
        return username;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<DazCoinItem> getList() {
        return list;
    }

    public Long getLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(Long lastOrder) {
        this.lastOrder = lastOrder;
    }

    /**
     * An action request looks like <action username="u" action="a" date="1700..." cost="-30" />;
     * cost is numeric, so it is not escaped.
     */
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"sydavio:user:dazcoin\">");
        if (type.equals("action")) {
            buf.append("<action username=\"").append(StringUtils.escapeForXML(getUsername())).append("\" ");
            buf.append("action=\"").append(StringUtils.escapeForXML(actionItem.getAction())).append("\" ");
            buf.append("date=\"").append(StringUtils.escapeForXML(actionItem.getActionDate())).append("\" ");
            buf.append("cost=\"").append(actionItem.getCost()).append("\" />");
        }
        if (type.equals("remain")) {
            buf.append("<remain username=\"").append(StringUtils.escapeForXML(getUsername())).append("\" />");
        }
        if (type.equals("list")) {
            buf.append("<list username=\"").append(StringUtils.escapeForXML(getUsername())).append("\" ");
            buf.append("page=\"").append(getPage()).append("\" ");
            buf.append("size=\"").append(getSize()).append("\" />");
        }

        // Any packet extensions are written inside the query, after the child element.
        buf.append(getExtensionsXML());
        buf.append("</query>");

        return buf.toString();
    }
}
