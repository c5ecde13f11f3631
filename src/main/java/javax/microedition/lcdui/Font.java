/*
 * Wraps a FontImpl chosen by face, style and size, and each metric call delegates to it.
 * Graphics.setFont passes the package-level impl field on to its GraphicsImpl.
 */
package javax.microedition.lcdui;

import com.selnorex.vm.core.FontImpl;

/**
 * MIDP Font over the runtime's FontImpl.
 */
public final class Font {

	final FontImpl impl;

	private Font(FontImpl impl) {
		this.impl = impl;
	}

	public static Font getFont(int face, int style, int size) {
		// Each call builds a new wrapper, so two fonts with the same arguments are not the same
		// object.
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

	public int getHeight() {
		return impl.getHeight();
	}

	public int stringWidth(String str) {
		return impl.stringWidth(str);
	}

	public int substringWidth(String str, int offset, int len) {
		return impl.substringWidth(str, offset, len);
	}
}
