package com.lorriria.tools.ad;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports ad events to analytics: the event id, with the ad network and a label (or reason).
 */
public class AdConfig {

    public static void onAdEvent(Context context, String event, String name, String label) {
        // name and label are sent as one value, name/label. Java string concatenation turns a null
        // into "null".
        MobclickAgent.onEvent(context, event, name + "/" + label);
    }

    /** The same event with how long it lasted, in milliseconds. */
    public static void onAdEvent(Context context, String event, String name, String label, long duration) {
        MobclickAgent.onEventDuration(context, event, name + "/" + label, duration);
    }
}
