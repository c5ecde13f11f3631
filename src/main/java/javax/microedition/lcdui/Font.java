package javax.microedition.lcdui;

import com.selnorex.vm.core.FontImpl;

/**
 * MIDP Font over the runtime's FontImpl.
 */
public final class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	final FontImpl impl;

	private Font(FontImpl impl) {
		this.impl = impl;
	}

	public static Font getDefaultFont() {
		return new Font(FontImpl.getDefaultFont());
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(FontImpl.getFont(face, style, size));
	}

	public int charWidth(char ch) {
		return impl.charWidth(ch);
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return impl.charsWidth(ch, offset, length);
	}

	public int getBaselinePosition() {
		return impl.getBaselinePosition();
	}

	public int getFace() {
		return impl.getFace();
	}

	public int getHeight() {
		return impl.getHeight();
	}

	public int getSize() {
		return impl.getSize();
	}

	public int getStyle() {
		return impl.getStyle();
	}

	public boolean isBold() {
		return impl.isBold();
	}

	public boolean isItalic() {
		return impl.isItalic();
	}

	public boolean isPlain() {
		return impl.isPlain();
	}

	public boolean isUnderlined() {
		return impl.isUnderlined();
	}

	public int stringWidth(String str) {
		return impl.stringWidth(str);
	}

	public int substringWidth(String str, int offset, int len) {
		return impl.substringWidth(str, offset, len);
	}
}
