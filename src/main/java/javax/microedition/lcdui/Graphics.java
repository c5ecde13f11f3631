/*
 * Exposes the MIDP drawing calls and anchor constants over a GraphicsImpl. Canvas and Image build
 * instances through the package-level constructor. Image and Font arguments are unwrapped to their
 * impl before the call is passed on.
 */
package javax.microedition.lcdui;

import com.selnorex.vm.core.GraphicsImpl;

/**
 * MIDP Graphics; every call goes to the runtime's GraphicsImpl.
 */
public class Graphics {

	/**
	 * Anchors are bit flags combined with OR; TOP | LEFT, for example, is 16 | 4 = 20.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	final GraphicsImpl impl;

	Graphics(GraphicsImpl impl) {
		this.impl = impl;
	}

	/**
	 * Lifts the clip; CanvasImpl calls it after each frame.
	 */
	public void clear() {
		impl.clear();
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// A null image is passed on as a null impl rather than rejected here.
		impl.drawImage(img == null ? null : img.impl, x, y, anchor);
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {
		impl.drawRGB(rgbData, offset, scanlength, x, y, width, height,
				processAlpha);
	}

	public void drawRect(int x, int y, int width, int height) {
		impl.drawRect(x, y, width, height);
	}

	public void drawRegion(Image src, int x_src, int y_src, int width,
			int height, int transform, int x_dest, int y_dest, int anchor) {
		impl.drawRegion(src == null ? null : src.impl, x_src, y_src, width,
				height, transform, x_dest, y_dest, anchor);
	}

	public void drawString(String str, int x, int y, int anchor) {
		impl.drawString(str, x, y, anchor);
	}

	public void fillRect(int x, int y, int width, int height) {
		impl.fillRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		impl.setClip(x, y, width, height);
	}

	public void setColor(int RGB) {
		impl.setColor(RGB);
	}

	public void setFont(Font font) {
		// font.impl is read directly, so a null font throws NullPointerException here.
		impl.setFont(font.impl);
	}
}
