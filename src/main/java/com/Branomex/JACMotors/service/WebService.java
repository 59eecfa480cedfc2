package com.Branomex.JACMotors.service;

/**
 * The account service that RegisterActivity posts to. Its address comes from the setting
 * account.url.
 */
public class WebService {
	public static String BASEPATH = System.getProperty("account.url", "http://127.0.0.1:18255/");
	public static String register = "register";
	/** Name and value of the key that the service asks of the app. */
	public static String auth_key = "auth_key";
	public static String auth_token = "jacmotors-android";
}
