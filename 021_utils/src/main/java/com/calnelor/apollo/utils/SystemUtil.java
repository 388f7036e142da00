package com.calnelor.apollo.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本机信息
 */
public class SystemUtil {

	private static Logger logger = LoggerFactory.getLogger(SystemUtil.class);

	/**
	 * 指定网卡（如 eth1）的 IPv4 地址，网卡不存在时返回 null
	 */
	public static String getIP(String nic) {
		try {
			NetworkInterface ni = NetworkInterface.getByName(nic);
			if (ni != null) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			logger.error(ErrorUtil.getStackMsg(e));
		}
		return null;
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有时取主机名解析的地址
	 */
	public static String getIPAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback() || !ni.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
			return InetAddress.getLocalHost().getHostAddress();
		} catch (SocketException | UnknownHostException e) {
			logger.error(ErrorUtil.getStackMsg(e));
		}
		return null;
	}
}
