/*
 * Shared settings: the log tag, the debug switch read by TestinLog, a session interval, a lock
 * object and server URL parts.
 */
package com.testin.commplatform.util;

public class TestinConstants
{
	public static final String ttsTag = "TestAgent";
	
    public static boolean DebugMode = false;
    
    public static long kContinueSessionMillis = 60000;
    
    public static final Object saveOnlineConfigMutex = new Object();
    
    /**
     * Joined with reportUrl or registerUrl to form request addresses.
     */
    public static String preUrl = "http://apm.testin.cn";
    
    public final static String reportUrl = "/tts/report";
    
    public final static String registerUrl = "/tts/register";
}
