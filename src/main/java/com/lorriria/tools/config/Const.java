package com.lorriria.tools.config;

import android.os.Build;

public final class Const {
	/** The device and system, as the user agent names them. */
	public static final String TERMINAL_INFO = "Android " + Build.VERSION.RELEASE + ";" + Build.MODEL;
}
