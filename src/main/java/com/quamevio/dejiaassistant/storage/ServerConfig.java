/*
 * Holds server addresses, the IM host in Holder.value, the device id and its derived key as static
 * fields. They are filled when the class is first used. The static block calls initEnvironment,
 * whose switch on the constant 1 always selects production. JVM system properties can then
 * override four URLs and the IM host.
 */
package com.quamevio.dejiaassistant.storage;

import com.quamevio.dejiaassistant.util.Logger;
import com.welvelix.im.db.Holder;

/**
 * 配置文件
 * 
 */
public class ServerConfig {
	public static String loginUrl;
	public static String serviceUrl;
	public static String offlineMsgUrl;
	public static String deviceGuid;
	/**
	 * Always the first 16 characters of deviceGuid, set by each environment method.
	 */
	public static String cipherKey;
	
	public static String buyUrl; 
	public static double ratioWidth = 0.0;
	public static double ratioHeight = 0.0;

	static {
		// Runs before the fields declared below are read, but those fields have no initializers,
		// so nothing here is overwritten.
		initEnvironment();
	}
	
	public static String aspfBaseUrl;
	public static String secondaryUrl;
	public static String tertiaryUrl;
	public static String fallbackUrl;

	/**
	 * 初始化环境
	 */
	public static void initEnvironment() {
		// 0: 测试环境, 1: 生产环境
		switch (1) {
		// The switch value is fixed, so this branch and the default never run unless the constant
		// is changed.
		case 0:
			useTestEnvironment();
			break;

		case 1:
			useProductionEnvironment();
			break;

		default:
			break;
		}
		// 系统属性 serviceUrl、loginUrl、offlineMsgUrl、buyUrl、imHost（运行或测试时的设置）把服务器地址指向本机
		serviceUrl = System.getProperty("serviceUrl", serviceUrl);
		loginUrl = System.getProperty("loginUrl", loginUrl);
		offlineMsgUrl = System.getProperty("offlineMsgUrl", offlineMsgUrl);
		buyUrl = System.getProperty("buyUrl", buyUrl);
		Holder.value = System.getProperty("imHost", Holder.value);
	}

	/**
	 * 使用测试环境
	 */
	public static void useTestEnvironment() {
		serviceUrl = "https://console-test.example/oppf/service";
		Holder.value = "203.0.113.10";
		Logger.debugEnabled = true;
		loginUrl = "https://console-test.example/kf/goLogin";
		
		buyUrl = "http://shop-test.example/";
		offlineMsgUrl = "https://console-test.example/kf/appmsg/offmsgnum";
		deviceGuid = "TEST_DEVICE_GUID_PLACEHOLDER";
		// substring(0, 16) throws StringIndexOutOfBoundsException if deviceGuid is shorter than 16
		// characters.
		cipherKey = deviceGuid.substring(0, 16);
	}

	/**
	 * 使用生产环境
	 */
	public static void useProductionEnvironment() {
		serviceUrl = "https://api.example/oppf/service";
		Holder.value = "203.0.113.20";
		Logger.debugEnabled = false;
		loginUrl = "https://support.example/kf/goLogin";
		
		buyUrl = "http://shop.example/";
		offlineMsgUrl = "https://support.example/kf/appmsg/offmsgnum";
		//生产环境，使用device_id
		deviceGuid = "PROD_DEVICE_GUID_PLACEHOLDER";
		cipherKey = deviceGuid.substring(0, 16);
	}
}
