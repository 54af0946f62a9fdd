package com.app.grayhats;

/**
 * The fields are static and not final, so each RestAdapter built afterwards uses whatever value
 * they hold at that moment.
 */
public class DomainUrl {
    // the IoT platform's address; the system property points runs and tests at another host
    public static String strDomain = System.getProperty("grayhats.domain", "https://iot.grayhats.in");
    // the plug's setup page, reached on the plug's own Wi-Fi
    public static String strPlugSetup = System.getProperty("grayhats.plug", "http://192.168.4.1");
    public static String clientIDForCustomer = "grayhats-android";
    public static String clientSecretForCustomer = "grayhats-android-secret";
}
