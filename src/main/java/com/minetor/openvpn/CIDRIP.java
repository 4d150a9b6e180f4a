/*
 * Holds an IPv4 address with a prefix length, printed as "a.b.c.d/len". The constructor turns a
 * dotted netmask into that length. normalise() clears the host bits, and getInt packs the four
 * octets into a long.
 */
package com.minetor.openvpn;

public class CIDRIP {
	String mIp;
	int len;
	public CIDRIP(String ip, String mask) {
		mIp=ip;
		// derive the prefix length from the trailing zero bits; a non-contiguous mask yields /32
		long netmask = getInt(mask);
		netmask+= 1L<<32;
		int lenZeros = 0;		
		while((netmask & 1)==0) { 
			lenZeros++;
			netmask = netmask >> 1;
		}
		if (netmask != (1L<<33)-1>>lenZeros)
			len = 32;
		else
			len = 32 - lenZeros;
		}
	@Override
	public String toString () {
		return String.format("%s/%d",mIp,len);
	}
	public boolean normalise() {
		long ip = getInt(mIp);
		long newip = ip&(0xffffffffL<<(32-len));

		if(newip !=ip) {
			mIp = String.format("%d.%d.%d.%d",
					(newip&0xff000000)>>24,
					(newip&0x00ff0000)>>16,
					(newip&0x0000ff00)>>8,
					(newip&0x000000ff)
					);
			return true;
		} else {
			return false;
		}
	}
	static long getInt(String ipaddr) {
		String[] ipt = ipaddr.split("\\.");

		long ip = 0 ;
		// The first octet is parsed as a long so that octets of 128 and above don't overflow into
		// a negative int when shifted by 24.
		ip += Long.parseLong(ipt[0])<<24;
		ip += Integer.parseInt(ipt[1])<<16;
		ip += Integer.parseInt(ipt[2])<<8;
		ip += Integer.parseInt(ipt[3]);
		return ip;
	}
	public long getInt() {
		return getInt(mIp);
	}
}
