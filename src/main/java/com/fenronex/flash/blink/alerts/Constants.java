/*
 * Holds two public static string key names, PACKAGE_NAME and SR_NO.
 */
package com.fenronex.flash.blink.alerts;

public class Constants {
	
	public static String PACKAGE_NAME = "PackageName";
	public static String SR_NO = "SrNo";
}
