/*
 * Stand-in for the ad network SDK's entry point (com.inmobi.sdk.InMobiSdk), not the real SDK: it
 * keeps what the app tells it, so that the host and the tests can read it. The ad server behind it
 * is played by com.inmobi.ads.AdServer.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    public enum Gender { FEMALE, MALE }

    private static String accountId;
    private static int initCount;
    private static Location location;
    private static int age;
    private static Gender gender;

    private InMobiSdk() {
    }

    /** Initialises the SDK for an account; without an account id it stays uninitialised. */
    public static void init(Context context, String accountId) {
        initCount++;
        if (accountId != null && !accountId.isEmpty()) {
            InMobiSdk.accountId = accountId;
        }
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }

    public static void setLogLevel(LogLevel logLevel) {
        // The stand-in writes no log of its own.
    }

    public static void setAge(int age) {
        InMobiSdk.age = age;
    }

    public static void setGender(Gender gender) {
        InMobiSdk.gender = gender;
    }

    /** The account the SDK was initialised with, or null before a good init. */
    public static String getAccountId() {
        return accountId;
    }

    public static int getInitCount() {
        return initCount;
    }

    public static Location getLocation() {
        return location;
    }

    public static int getAge() {
        return age;
    }

    public static Gender getGender() {
        return gender;
    }

    /** Forgets everything the app set, as at a new start of the app. */
    public static void reset() {
        accountId = null;
        initCount = 0;
        location = null;
        age = 0;
        gender = null;
    }
}
