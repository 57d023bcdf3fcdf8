/*
 * Holds the seven column names listed under Chat_Record, in a fixed order.
 */
package com.evtanix.hxtd.db;

public class DBKeyword {

	public static String[] Chat_Record = { "INDEX", "FROM", "HXID", "CONTENT", "TIME", "MSGTYPE", "READ"};
}
