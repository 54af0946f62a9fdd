package com.app.grayhats;

public class DomainUrl {
    // the IoT platform's address; the system property points runs and tests at another host
    public static String strDomain = System.getProperty("grayhats.domain", "https://iot.grayhats.in");
    public static String clientIDForCustomer = "grayhats-android";
    public static String clientSecretForCustomer = "grayhats-android-secret";
}
