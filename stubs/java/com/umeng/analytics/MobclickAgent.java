// Stand-in for the Umeng analytics SDK: records the events it is given in `events`, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	/** Every event given, as "id", "id:label" or "id:label:duration". */
	public static final List events = Collections.synchronizedList(new ArrayList());

	public static void onEvent(Context context, String id) {
		events.add(id);
	}

	public static void onEvent(Context context, String id, String label) {
		events.add(id + ":" + label);
	}

	public static void onEventDuration(Context context, String id, String label, long duration) {
		events.add(id + ":" + label + ":" + duration);
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
