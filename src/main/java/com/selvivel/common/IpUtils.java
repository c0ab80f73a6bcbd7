/*
 * Converts dotted IPv4 strings to and from a long, and finds the first usable IPv4 address on a
 * named network interface. Both conversions put the first octet in the lowest byte, so each undoes
 * the other rather than following network byte order.
 */
package com.selvivel.common;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpUtils {

    private static final Logger logger = LoggerFactory.getLogger(IpUtils.class);

    public static long ipv4StrToLong(String ipv4) {
        String[] ipStrs = ipv4.split("\\.");
        long ip = 0L;
        for(int i = 0; i < ipStrs.length; i++) {
            ip += Long.parseLong(ipStrs[i])<<(8*i);
        }
        return ip;
    }

    public static String ipv4LongToStr(long ipv4) {
        StringBuilder sb = null;
        // always emit four octets so that zero octets are kept
        for(int i = 0; i < 4; i++) {
            if(sb == null) {
                sb = new StringBuilder();
            }else{
                sb.append(".");
            }
            sb.append(ipv4&0xff);
            ipv4 = ipv4 >> 8;
        }
        return sb.toString();
    }

    public static String getIPv4IP(String ethName) {
        String ipv4IP = null;
        try{
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            // Scanning stops once an address is found, so any later interface is not examined.
            while(netInterfaces.hasMoreElements() && ipv4IP == null) {
                NetworkInterface ni = netInterfaces.nextElement();
                if(ni.getName().equals(ethName)) {
                    List<InterfaceAddress> interfaceAddresses = ni.getInterfaceAddresses();
                    if(interfaceAddresses != null) {
                        for(InterfaceAddress ia: interfaceAddresses) {
                            InetAddress address = ia.getAddress();
                            int networkPrefix = ia.getNetworkPrefixLength();
                            // Only a non-loopback, non-multicast IPv4 address with a prefix
                            // shorter than 32 bits qualifies, so a /32 address is passed over.
                            if(address instanceof Inet4Address &&!address.isLoopbackAddress() && !address.isMulticastAddress() && networkPrefix < 32) {
                                ipv4IP = address.getHostAddress();
                                break;
                            }
                        }
                    }
                }
            }
        }catch(Exception e) {
            // Any failure while listing interfaces is logged and gives null, the same result as
            // when nothing matches.
            logger.error("Get ipv4Ip error:", e);
        }
        return ipv4IP;
    }
}
