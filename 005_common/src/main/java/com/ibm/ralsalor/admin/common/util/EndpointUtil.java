package com.ibm.ralsalor.admin.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EndpointUtil {

    private EndpointUtil() {
    }

    public static String endpointString(String protocol, String host, String port) {
        // Put host in brackets if it contains a colon and isn't already in brackets
        if (host.indexOf(':') >= 0 && (!host.startsWith("[") || !host.endsWith("]"))) {
            // For example, "::1" becomes "[::1]", while "[::1]" is left as is.
            host = '[' + host + ']';
        }

        return protocol + "://" + host + (
               protocol.equals("http") && port.equals("80") ||
               protocol.equals("https") && port.equals("443")
               ? "" : ":" + port);
    }

    public static String replaceWildcards(String endpointTemplate, final String protocolValue,
        final String hostValue, final String portValue) throws UnknownHostException {
        if (endpointTemplate == null) {return null;}

        int protocolStart = 0;  // This one is already known
        int protocolEnd = endpointTemplate.indexOf("://");
        if (protocolEnd <= 0 || endpointTemplate.lastIndexOf(':', protocolEnd - 1) >= protocolStart)
            return null;
        int hostStart = protocolEnd + "://".length();
        int hostEnd;
        if (hostStart < endpointTemplate.length() && endpointTemplate.charAt(hostStart) == '[') {
            // If there is no ']', indexOf returns -1, so hostEnd is 0 and the check below rejects
            // it; "[]" is rejected as too short.
            hostEnd = endpointTemplate.indexOf(']', hostStart + 1) + 1;
            if (hostEnd - hostStart <= 2)
                return null;
        } else {
            int colon = endpointTemplate.indexOf(':', hostStart);
            if (colon < 0)
                colon = endpointTemplate.length();
            int slash = endpointTemplate.indexOf('/', hostStart);
            if (slash < 0)
                slash = endpointTemplate.length();
            hostEnd = Math.min(colon, slash);
            if (hostEnd <= hostStart)
                return null;
        }
        int portStart;
        int portEnd;
        if (hostEnd == endpointTemplate.length()) {
            // No port
            portStart = hostEnd;
            portEnd = hostEnd;
        } else if (endpointTemplate.charAt(hostEnd) != ':') {
            return null;
        } else {
            portStart = hostEnd + 1;
            portEnd = endpointTemplate.indexOf('/', hostStart);
            if (portEnd < 0)
                portEnd = endpointTemplate.length();
        }
        // These asserts check that the spans are ordered and run only when assertions are enabled.
        assert protocolStart <= protocolEnd;
        assert                  protocolEnd <= hostStart;
        assert                                 hostStart <= hostEnd;
        assert                                              hostEnd <= portStart;
        assert                                                         portStart <= portEnd;
        StringBuilder buf = new StringBuilder();
        // protocolStart is 0, so this appends nothing.
        buf.append(endpointTemplate.substring(0, protocolStart));
          String protocol = endpointTemplate.substring(protocolStart, protocolEnd);
          if ("*".equals(protocol)) {
              // We already know what protocol we were reached with
              buf.append(protocolValue);
          } else {
              buf.append(protocol);
          }
        buf.append(endpointTemplate.substring(protocolEnd, hostStart));
          String host = endpointTemplate.substring(hostStart, hostEnd);
          // A literal localhost in the template is replaced by the resolved local host name.
          if ("localhost".equalsIgnoreCase(host)) {
              // getLocalHost may throw UnknownHostException, which propagates to the caller.
              buf.append(InetAddress.getLocalHost().getCanonicalHostName());
          } else if ("*".equals(host)) {
              // We already know what hostname we were reached with
              buf.append(hostValue);
          } else {
              buf.append(host);
          }
        // Appends the ':' separator, or nothing when the template has no port.
        buf.append(endpointTemplate.substring(hostEnd, portStart));
          String port = endpointTemplate.substring(portStart, portEnd);
          if ("*".equals(port)) {
              // We already know what port we were reached at,
              // subject to the protocol port defaults
              buf.append(portValue);
          } else {
              buf.append(port);
          }
        buf.append(endpointTemplate.substring(portEnd));
        return buf.toString();
    }
}
