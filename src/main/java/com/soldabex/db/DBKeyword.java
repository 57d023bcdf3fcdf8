/*
 * Lists the ordered column names for chat record rows.
 */
package com.soldabex.db;

public class DBKeyword {

	
	public static String[] Chat_Record;  	
	static{
		Chat_Record =new String[]{"INDEX","FROM","HXID","CONTENT","TIME","MSGTYPE","READ"};
	}
	
	
}
