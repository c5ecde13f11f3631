/*
 * Holds string keys for manifest and descriptor attributes, together with paths and the name of a
 * screen settings file. The values are assigned in the static initializer. The fields are
 * non-final apart from STR_OK, so other code can change them at run time.
 */
package com.selnorex.vm.core;

public class Const {

	public static final String STR_OK = "ok";
	public static String MANIFEST_MF;
	public static String MIDlet_;
	public static String MIDlet_Jar_Size;
	public static String MIDlet_Jar_URL;
	public static String MIDlet_Name;
	public static String MIDlet_Vendor;
	public static String MIDlet_Version;
	public static String MicroEdition_Configuration;
	public static String MicroEdition_Profile;

	static String STRING;
	public static String rms_Tmp_Path;
	public static String sound_Tmp_Path;
	public static String ui_Conf;
	public static String ui_Path;

	static {
		Const.MANIFEST_MF = "MANIFEST.MF";
		// Prefix for the numbered MIDlet entries of a descriptor, such as MIDlet-1.
		Const.MIDlet_ = "MIDlet-";
		Const.MIDlet_Jar_Size = "MIDlet-Jar-Size";
		Const.MIDlet_Jar_URL = "MIDlet-Jar-URL";
		Const.MIDlet_Name = "MIDlet-Name";
		Const.MIDlet_Vendor = "MIDlet-Vendor";
		Const.MIDlet_Version = "MIDlet-Version";
		Const.MicroEdition_Configuration = "MicroEdition-Configuration";
		Const.MicroEdition_Profile = "MicroEdition-Profile";
		Const.STRING = "";
		Const.rms_Tmp_Path = " ";
		Const.sound_Tmp_Path = " ";
		// File name of the screen settings, which ui_Path below places under a directory prefix.
		Const.ui_Conf = "screen.ini";
		Const.ui_Path = "android_ui/";
	}

}
