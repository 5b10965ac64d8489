/*
 * Walks every network interface's addresses in the order the system lists them, stopping at the
 * first match.
 */
package com.ralrano.rn.payment.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's first non-loopback IPv4 address, or "" when it has none.
 */
public class IpUtil {
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null interface enumeration or a socket error, is printed and
            // falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
