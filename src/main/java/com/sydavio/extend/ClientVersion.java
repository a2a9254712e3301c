/*
 * Builds a version-check IQ, sends it and turns the server's reply into a status code: 0 means
 * nothing to do or no usable answer, 1 means allowed but not the newest, 2 means not allowed.
 * checkClientVersion sends a GET request carrying only the current version, then waits for the
 * reply with the same packet ID. The reply comes back as a ClientVersion parsed by
 * ClientVersionProvider, and its public fields are compared.
 */
package com.sydavio.extend;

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
 * IQ for the sydavio:client:checkversion query. The same class carries both the outgoing request
 * and the parsed reply, so the three public fields hold whatever the server sent back.
 */
public class ClientVersion extends IQ {

    /**
     * Built once in the constructor, so changing the public fields afterwards does not change the
     * XML that getChildElementXML sends.
     */
    private String xml;
    public String currentversion = "";
    public String allowversion = "";
    public String newversion = "";

    /**
     * The request form: allowversion and newversion are fixed to "all", so only the current
     * version carries information to the server.
     */
    public ClientVersion(String _currentversion) {
        currentversion = _currentversion;
        allowversion = "all";
        newversion = "all";
        xml = "<version currentversion=\"" + StringUtils.escapeForXML(currentversion) + "\" allowversion=\"" + StringUtils.escapeForXML(allowversion) + "\" newversion=\"" + StringUtils.escapeForXML(newversion) + "\" />";
    }

    public ClientVersion(String _currentversion, String _allowversion, String _newversion) {
        currentversion = _currentversion;
        allowversion = _allowversion;
        newversion = _newversion;

        xml = "<version currentversion=\"" + StringUtils.escapeForXML(currentversion) + "\" allowversion=\"" + StringUtils.escapeForXML(allowversion) + "\" newversion=\"" + StringUtils.escapeForXML(newversion) + "\" />";
    }

    public String getChildElementXML() {
        return "<query xmlns=\"sydavio:client:checkversion\">"
                + xml
                + "</query>";
    }

    /**
     * Decides from the reply's own fields. For example, with allowversion "1.2,1.3", newversion
     * "1.4" and currentversion "1.3.5", the version does not start with "1.4" but starts with
     * "1.3", so the result is 1. With "1.1.0" nothing matches, so the result is 2.
     */
    public static int checkClientVersion(XMPPConnection connection, String _currentversion) {
        PacketCollector collector = null;
        try {

            ClientVersion o = new ClientVersion(_currentversion);
            o.setType(Type.GET);

            PacketFilter filter = new AndFilter(new PacketIDFilter(o.getPacketID()),
                    new PacketTypeFilter(IQ.class));
            collector = connection.createPacketCollector(filter);
            connection.sendPacket(o);

            // Waits twice the configured reply timeout and gets null if no matching IQ arrives by
            // then.
            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 2);

            if (result == null) {
                return 0;
            } else {
                // A matching reply of any other IQ class, such as a plain error IQ, counts as 0
                // like a missing reply.
                if (result instanceof ClientVersion) {
                    ClientVersion cv = (ClientVersion) result;

                    if (cv.allowversion.equalsIgnoreCase("all")) {
                        return 0;
                    } else {
                        // 目前使用者的版本等於新版
                        if (cv.currentversion.startsWith(cv.newversion)) {
                            return 0;
                        } else {
                            // Entries are split on commas without trimming and matched as
                            // prefixes, so "1.2, 1.3" would compare against " 1.3" with its
                            // leading space.
                            String[] allowversions = cv.allowversion.split(",");
                            for (String v : allowversions) {
                                if (cv.currentversion.startsWith(v)) {
                                    // 可以用，但不是最新版本
                                    return 1;
                                }
                            }
                            // 不允許的版本
                            return 2;
                        }
                    }
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            // Any failure while sending or reading also yields 0, so callers cannot tell it apart
            // from "no update needed".
            return 0;
        } finally {
            // Stop queuing results
            if (collector != null) collector.cancel();
        }
    }

}
