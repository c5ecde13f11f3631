/*
 * Turns three integer codes for face, style and size into an Android Paint and measures text with
 * it. The constructor checks the codes and then sets the typeface, bold and italic flags,
 * underline and a pixel text size on the instance's own Paint, which every width and height method
 * reads. Two static caches share instances: one is keyed by the codes as text, and the other by a
 * specifier index that is filled with a default font on first use.
 */
package com.selnorex.vm.core;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class FontImpl {

	/**
	 * Keyed by "face-style-size", such as "32-1-8", so equal codes return the same instance.
	 */
	private static Hashtable fonts = new Hashtable();
	/**
	 * Has two slots, so a specifier must be 0 or 1; any other value makes getFont throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static FontImpl[] fontsBySpecifier = new FontImpl[2];

	public static FontImpl getDefaultFont() {
		// Builds a new system, plain, medium instance on each call; only the specifier cache keeps
		// one.
		return new FontImpl(0, 0, 0);
	}

	public static FontImpl getFont(int fontSpecifier) {
		if (fontsBySpecifier[fontSpecifier] == null) {
			fontsBySpecifier[fontSpecifier] = getDefaultFont();
		}
		return fontsBySpecifier[fontSpecifier];
	}

	public static FontImpl getFont(int face, int style, int size) {
		String name = face + "-" + style + "-" + size;
		FontImpl f = (FontImpl) fonts.get(name);
		if (f == null) {
			f = new FontImpl(face, style, size);
			fonts.put(name, f);
		}
		return f;
	}

	private int face;
	private int style;
	private int size;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FontImpl(int face, int style, int size) {
		// face: 0 system, 32 monospace, 64 proportional
		if (face != 32
		    && face != 64
		    && face != 0) {
			throw new IllegalArgumentException();
		}
		// Style is stored before the check because the is* tests read the field. A nonzero value
		// with none of bits 1, 2 and 4 set, such as 8, is rejected.
		this.style = style;
		if (!isPlain() && !isBold() && !isItalic() && !isUnderlined()) {
			throw new IllegalArgumentException();
		}
		// size: 8 small, 0 medium, 16 large
		if (size != 16 && size != 0
		    && size != 8) {
			throw new IllegalArgumentException();
		}
		this.face = face;
		this.size = size;

		Typeface typeface = Typeface.SANS_SERIF;
		if (getFace() == 0) {
			typeface = Typeface.SANS_SERIF;
		} else if (getFace() == 32) {
			typeface = Typeface.MONOSPACE;
		} else if (getFace() == 64) {
			typeface = Typeface.SANS_SERIF;
		}

		int typefaceStyle = Typeface.NORMAL;
		if (getStyle() == 0) {
			typefaceStyle = Typeface.NORMAL;
		}
		// Style bits combine, so style 3 gives bold italic and style 5 gives bold with underline.
		if ((getStyle() & 1) != 0) {
			typefaceStyle |= Typeface.BOLD;
		}
		if ((getStyle() & 2) != 0) {
			typefaceStyle |= Typeface.ITALIC;
		}
		boolean isUnderlined = false;
		if ((getStyle() & 4) != 0) {
			isUnderlined = true;
		}

		int textSize = 0;
		// Small (8) maps to 16 pixels, medium (0) to 20 and large (16) to 24.
		if (getSize() == 8) {
			textSize = 16;
		} else if (getSize() == 0) {
			textSize = 20;
		} else if (getSize() == 16) {
			textSize = 24;
		}
		paint.setTypeface(Typeface.create(typeface, typefaceStyle));
		paint.setTextSize(textSize);
		paint.setUnderlineText(isUnderlined);
		paint.getFontMetricsInt();
	}

	public final int charWidth(char ch) {
		char[] data = new char[1];
		data[0] = ch;
		// The float width is truncated toward zero, so 7.9 becomes 7.
		return (int) paint.measureText(data, 0, 1);
	}

	public final int charsWidth(char[] ch, int offset, int length) {
		return (int) paint.measureText(ch, offset, length);
	}

	public final int getBaselinePosition() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Android reports the ascent as a negative number above the baseline, so negating it gives
		// the distance from the top down to the baseline.
		return -fm.ascent;
	}

	public final int getFace() {
		return face;
	}

	public final int getHeight() {
		// The inner call supplies a metrics object, and the outer call fills it and returns the
		// recommended line spacing.
		return paint.getFontMetricsInt(paint.getFontMetricsInt());
	}

	public final int getSize() {
		return size;
	}

	public final int getStyle() {
		return style;
	}

	public final boolean isBold() {
		return (style & 1) != 0;
	}

	public final boolean isItalic() {
		return (style & 2) != 0;
	}

	public final boolean isPlain() {
		return style == 0;
	}

	public final boolean isUnderlined() {
		return (style & 4) != 0;
	}

	public final int stringWidth(String str) {
		return (int) paint.measureText(str);
	}

	public final int substringWidth(String string, int offset, int length) {
		// Measures the characters from offset up to offset+length; a range past the end throws
		// StringIndexOutOfBoundsException.
		return stringWidth(string.substring(offset, offset + length));
	}
}
