package javax.microedition.lcdui;

import com.selnorex.vm.core.GraphicsImpl;

/**
 * MIDP Graphics; every call goes to the runtime's GraphicsImpl.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	public static final int SOLID = 0;
	public static final int DOTTED = 1;

	final GraphicsImpl impl;
	private Font font = Font.getDefaultFont();

	Graphics(GraphicsImpl impl) {
		this.impl = impl;
	}

	/**
	 * Lifts the clip; CanvasImpl calls it after each frame.
	 */
	public void clear() {
		impl.clear();
	}

	public void clipRect(int x, int y, int width, int height) {
		impl.clipRect(x, y, width, height);
	}

	public void copyArea(int x_src, int y_src, int width, int height,
			int x_dest, int y_dest, int anchor) {
		impl.copyArea(x_src, y_src, width, height, x_dest, y_dest, anchor);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		impl.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		impl.drawChar(character, x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y,
			int anchor) {
		impl.drawChars(data, offset, length, x, y, anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		impl.drawImage(img == null ? null : img.impl, x, y, anchor);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		impl.drawLine(x1, y1, x2, y2);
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

	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		impl.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawString(String str, int x, int y, int anchor) {
		impl.drawString(str, x, y, anchor);
	}

	public void drawSubstring(String str, int offset, int len, int x, int y,
			int anchor) {
		impl.drawSubstring(str, offset, len, x, y, anchor);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		impl.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillRect(int x, int y, int width, int height) {
		impl.fillRect(x, y, width, height);
	}

	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		impl.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		impl.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public int getBlueComponent() {
		return impl.getBlueComponent();
	}

	public int getClipHeight() {
		return impl.getClipHeight();
	}

	public int getClipWidth() {
		return impl.getClipWidth();
	}

	public int getClipX() {
		return impl.getClipX();
	}

	public int getClipY() {
		return impl.getClipY();
	}

	public int getColor() {
		return impl.getColor();
	}

	public int getDisplayColor(int color) {
		return impl.getDisplayColor(color);
	}

	public Font getFont() {
		return font;
	}

	public int getGrayScale() {
		return impl.getGrayScale();
	}

	public int getGreenComponent() {
		return impl.getGreenComponent();
	}

	public int getRedComponent() {
		return impl.getRedComponent();
	}

	public int getStrokeStyle() {
		return impl.getStrokeStyle();
	}

	public int getTranslateX() {
		return impl.getTranslateX();
	}

	public int getTranslateY() {
		return impl.getTranslateY();
	}

	public void setClip(int x, int y, int width, int height) {
		impl.setClip(x, y, width, height);
	}

	public void setColor(int RGB) {
		impl.setColor(RGB);
	}

	public void setColor(int red, int green, int blue) {
		impl.setColor(red, green, blue);
	}

	/**
	 * A null font selects the default font.
	 */
	public void setFont(Font font) {
		this.font = font == null ? Font.getDefaultFont() : font;
		impl.setFont(this.font.impl);
	}

	public void setGrayScale(int value) {
		impl.setGrayScale(value);
	}

	public void setStrokeStyle(int style) {
		impl.setStrokeStyle(style);
	}

	public void translate(int x, int y) {
		impl.translate(x, y);
	}
}
