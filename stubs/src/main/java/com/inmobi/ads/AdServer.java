/*
 * Stand-in for the ad network's server and for the user in front of an ad, behind the SDK stand-in
 * (not a part of the real SDK). Every placement answers NO_FILL unless a call here said what it
 * answers; a load before InMobiSdk.init answers REQUEST_INVALID. Answers and displays arrive later
 * on the main looper, as a network answer would. The user's tap, reward and close reach the ad
 * that is on screen: the last banner that loaded, or the last interstitial that was displayed.
 */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class AdServer {
    /** An ad as the user sees it on screen. */
    interface OnScreen {
        void tap();

        default void reward() {
        }

        default void close() {
        }
    }

    private static final Map<Long, Object> answers = new HashMap<>();
    private static OnScreen onScreen;

    private AdServer() {
    }

    /** The placement answers with an ad; content is a native ad's JSON, or null for other ads. */
    public static void serve(long placementId, String content) {
        answers.put(placementId, content == null ? "" : content);
    }

    /** The placement answers with a failure. */
    public static void fail(long placementId, StatusCode statusCode) {
        answers.put(placementId, statusCode);
    }

    /** Forgets every answer, the ad on screen and what the app set in the SDK. */
    public static void reset() {
        answers.clear();
        onScreen = null;
        InMobiSdk.reset();
    }

    /** The user taps the ad on screen. */
    public static void tap() {
        onScreen.tap();
    }

    /** The user earns the reward of the ad on screen. */
    public static void reward() {
        onScreen.reward();
    }

    /** The user closes the ad on screen. */
    public static void close() {
        OnScreen closed = onScreen;
        onScreen = null;
        closed.close();
    }

    static void request(long placementId, Consumer<String> served, Consumer<InMobiAdRequestStatus> failed) {
        Object answer = InMobiSdk.getAccountId() == null ? StatusCode.REQUEST_INVALID
                : answers.getOrDefault(placementId, StatusCode.NO_FILL);
        later(() -> {
            if (answer instanceof StatusCode) {
                failed.accept(new InMobiAdRequestStatus((StatusCode) answer));
            } else {
                served.accept((String) answer);
            }
        });
    }

    static void show(OnScreen ad) {
        onScreen = ad;
    }

    static void later(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
