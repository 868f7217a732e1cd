/*
 * Stand-in for the Ping++ SDK's log switch (see com.pingplusplus.libone.PayActivity).
 */
package com.pingplusplus.android;

public class PingppLog {
	public static boolean DEBUG;
}
