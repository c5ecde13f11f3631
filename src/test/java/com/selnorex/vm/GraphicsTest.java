/*
 * Checks the Java ME graphics layer drawn onto Android bitmaps: fills, image and region drawing
 * with anchors, transforms and clip, text and font metrics, getRGB bounds and errors, and the
 * drawing of an asset in place of a listed image. Pixels are read back through the pixels helper
 * and compared as exact ARGB values. The six colours A to F make up the 3x2 source image src,
 * rebuilt before each test, whose rows are A B C and D E F; the transform, anchor and clip tests
 * trace where each colour lands. forgeLastPixel builds pixel data with a chosen CRC-32 so the
 * replacement path can be reached.
 */
package com.selnorex.vm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;

import com.selnorex.vm.core.GraphicsImpl;
import com.selnorex.vm.core.ImageImpl;

import j2me.sample.J2MESampleActivity;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Graphics through GraphicsImpl, images, fonts and the CRC-listed replacement. */
@RunWith(VMTestRunner.class)
public class GraphicsTest {

	/**
	 * Opaque colours that differ only in the low byte, so every pixel of src is distinct and keeps
	 * full alpha when read back.
	 */
	static final int A = 0xff000011, B = 0xff000022, C = 0xff000033, D = 0xff000044, E = 0xff000055, F = 0xff000066;
	Image src;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VM.init(activity, 360, 640, 1f, 1f);
		J2MESampleActivity.mContext = activity;
		src = Image.createRGBImage(new int[] { A, B, C, D, E, F }, 3, 2, true);
	}

	static int[] pixels(Image img, int x, int y, int w, int h) {
		// Reads a w by h block with scan length w, so row r of the block starts at index r*w.
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}

	@Test
	public void drawsImagesStringsAndReplacements() throws Exception {
		Image screen = Image.createImage(40, 30);
		Graphics g = screen.getGraphics();
		g.setColor(0x123456);
		g.fillRect(0, 0, 40, 30);
		// The 24-bit colour is filled opaque, so the read-back carries alpha 0xff.
		assertEquals(0xff123456, pixels(screen, 39, 29, 1, 1)[0]);
		g.drawImage(src, 5, 5, 0);
		assertArrayEquals(new int[] { A, B, C, D, E, F }, pixels(screen, 5, 5, 3, 2));

		// PNG bytes, an asset resource
		Bitmap bmp = Bitmap.createBitmap(7, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] data = png.toByteArray();
		assertEquals(4, Image.createImage(data, 0, data.length).getHeight());
		assertEquals(16, Image.createImage("/b789d4d1.png").getWidth());

		// text is drawn below a TOP anchor and not below a BASELINE one at the top edge
		Image text = Image.createImage(60, 30);
		Graphics tg = text.getGraphics();
		tg.setColor(0xffffff);
		tg.drawString("WW", 0, 0, Graphics.TOP | Graphics.LEFT);
		// With a TOP anchor at y 0 the glyphs hang below the top edge and leave ink; with BASELINE
		// they sit above row 0, outside the image, so nothing is drawn.
		assertTrue(countNonZero(pixels(text, 0, 0, 60, 30)) > 0);
		text = Image.createImage(60, 30);
		text.getGraphics().drawString("WW", 0, 0, 64 | Graphics.LEFT); // BASELINE
		assertEquals(0, countNonZero(pixels(text, 0, 0, 60, 30)));

		// an image or RGB block whose CRC is listed (b789d4d1) is drawn as the asset b789d4d1.png
		int[] listed = { A, B, C, 0 };
		// The fourth pixel is chosen so the CRC of all four pixels comes out at the listed value.
		listed[3] = forgeLastPixel(listed, 0xb789d4d1);
		g.drawImage(Image.createRGBImage(listed, 2, 2, true), 0, 0, 0);
		g.drawRGB(listed, 0, 2, 20, 0, 2, 2, true);
		// (15,15) and (35,15) lie outside both 2x2 blocks yet hold the same asset colour, so the
		// 16-pixel-wide asset was drawn in place of each block, at (0,0) and at (20,0).
		assertEquals(0xff2e7d32, pixels(screen, 15, 15, 1, 1)[0]);
		assertEquals(0xff2e7d32, pixels(screen, 35, 15, 1, 1)[0]);
	}

	@Test
	public void fontsAndMetrics() {
		// faces 0 system, 32 monospace; styles 0 plain, 1 bold; sizes 8 small, 0 medium, 16 large
		Font medium = Font.getFont(0, 0, 0), small = Font.getFont(0, 0, 8), large = Font.getFont(0, 0, 16);
		Font mono = Font.getFont(32, 0, 0);
		// The default face is proportional, so i is narrower than m; the monospace face gives
		// equal widths.
		assertTrue(medium.charWidth('i') < medium.charWidth('m'));
		assertEquals(mono.charWidth('i'), mono.charWidth('m'));
		assertTrue(small.getHeight() < medium.getHeight() && medium.getHeight() < large.getHeight());
		assertTrue(large.getBaselinePosition() > 0 && large.getBaselinePosition() < large.getHeight());
		// Offset 1 and length 2 of xaby give ab, so both sub-range widths must equal the width of
		// ab.
		assertEquals(large.stringWidth("ab"), large.substringWidth("xaby", 1, 2));
		assertEquals(large.stringWidth("ab"), large.charsWidth("xaby".toCharArray(), 1, 2));
		assertEquals(large.charWidth('m') * 3, large.stringWidth("mmm"));
		// strings are drawn in the font set: larger, or bold, gives more ink
		assertTrue(ink(large) > ink(medium) && ink(medium) > ink(small));
		assertTrue(ink(Font.getFont(0, 1, 0)) > ink(medium));
	}

	/** An outline arc has no radius lines, text takes the colour set before setFont, RGB without alpha is opaque. */
	@Test
	public void arcsTextColourAndOpaqueRGB() {
		ImageImpl arc = ImageImpl.createImage(40, 40);   // drawArc is GraphicsImpl's alone
		GraphicsImpl g = new GraphicsImpl(arc);
		// The arc's box is 40x40, so its centre is (20,20) and its radius 20.
		g.setColor(0xffffff);
		g.drawArc(0, 0, 40, 40, 0, 90);
		int[] ring = new int[100], centre = new int[96];
		// A 10x10 block from (30,30) with stride 10: the lower-right corner, where the test
		// expects the arc's ink.
		arc.getBitmap().getPixels(ring, 0, 10, 30, 30, 10, 10);
		// A 12x8 block over x 24 to 35 and y 16 to 23: a line from the centre towards 0 degrees
		// would cross it, while the arc at radius 20 stays to its right.
		arc.getBitmap().getPixels(centre, 0, 12, 24, 16, 12, 8); // around the radius at 0 degrees
		assertTrue(countNonZero(ring) > 0);
		assertEquals(0, countNonZero(centre));

		Font large = Font.getFont(0, 0, 16);
		Graphics other = Image.createImage(10, 10).getGraphics();
		other.setFont(large);
		other.setColor(0x0000ff);
		Image text = Image.createImage(60, 30);
		Graphics tg = text.getGraphics();
		tg.setColor(0xff0000);
		tg.setFont(large);
		tg.drawString("WW", 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] px = pixels(text, 0, 0, 60, 30);
		assertTrue(countNonZero(px) > 0);
		// Red was set on tg, so every drawn pixel has a zero blue byte; any blue would mean the
		// other Graphics' colour leaked in.
		for (int p : px)
			assertEquals(0, p & 0xff);

		// With processAlpha false the zero alpha byte is ignored and the pixel reads back opaque.
		assertEquals(0xff112233, pixels(Image.createRGBImage(new int[] { 0x00112233 }, 1, 1, false), 0, 0, 1, 1)[0]);
	}

	/** The summed alpha of "mmmm" drawn in f. */
	static long ink(Font f) {
		Image img = Image.createImage(120, 30);
		Graphics g = img.getGraphics();
		g.setFont(f);
		g.setColor(0xffffff);
		g.drawString("mmmm", 0, 0, Graphics.TOP | Graphics.LEFT);
		long sum = 0;
		for (int p : pixels(img, 0, 0, 120, 30))
			sum += p >>> 24;
		return sum;
	}

	@Test
	public void anchorsTransformsAndClip() {
		// Row t holds src after MIDP transform t, read row by row: 1 flips the rows, 2 mirrors the
		// columns, 3 turns half way, and 4 to 7 give 2x3 results, 4 being the transpose A D, B E,
		// C F.
		int[][] expected = { { A, B, C, D, E, F }, { D, E, F, A, B, C }, { C, B, A, F, E, D }, { F, E, D, C, B, A },
				{ A, D, B, E, C, F }, { D, A, E, B, F, C }, { C, F, B, E, A, D }, { F, C, E, B, D, A } };
		for (int t = 0; t < 8; t++) {
			Image dst = Image.createImage(20, 20);
			// RIGHT|BOTTOM at (12,12): the region ends there, 3x2 or 2x3 after a quarter turn
			dst.getGraphics().drawRegion(src, 0, 0, 3, 2, t, 12, 12, Graphics.RIGHT | Graphics.BOTTOM);
			// Transforms 4 to 7 swap width and height; because of the RIGHT|BOTTOM anchor, the
			// block read ends at (12,12).
			int w = t >= 4 ? 2 : 3, h = t >= 4 ? 3 : 2;
			assertArrayEquals("transform " + t, expected[t], pixels(dst, 12 - w, 12 - h, w, h));
		}
		Image dst = Image.createImage(20, 20);
		Graphics g = dst.getGraphics();
		// Centred at (10,10), the 3x2 image starts at 10-3/2=9 and 10-2/2=9, so row 9 read from x
		// 9 is A B C.
		g.drawImage(src, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertArrayEquals(new int[] { A, B, C }, pixels(dst, 9, 9, 3, 1));
		// The region is columns 1 and 2 of src, B C over E F; centred at (2,2), its 2x2 block
		// starts at (1,1).
		g.drawRegion(src, 1, 0, 2, 2, 0, 2, 2, Graphics.HCENTER | Graphics.VCENTER);
		assertArrayEquals(new int[] { B, C, E, F }, pixels(dst, 1, 1, 2, 2));
		// the clip cuts a region
		g.setClip(0, 15, 16, 5);
		g.drawRegion(src, 0, 0, 3, 2, 0, 15, 14, 0);
		assertArrayEquals(new int[] { 0, 0, D, 0 }, pixels(dst, 15, 14, 2, 2));
	}

	@Test
	public void getRGBBoundsAndImageErrors() {
		int[] rgb = new int[6];
		// Offset 3 with scan length -3 writes row 0 to indices 3 to 5 and row 1 back at 0 to 2,
		// giving D E F then A B C.
		src.getRGB(rgb, 3, -3, 0, 0, 3, 2);
		assertArrayEquals(new int[] { D, E, F, A, B, C }, rgb);
		src.getRGB(rgb, 0, 3, 0, 0, 0, 2);
		// Each row is offset, scan length, x, y, width and height: x 1 plus width 3 passes the
		// right edge, x -1 is negative, and scan length 2 is less than width 3.
		int[][] bad = { { 0, 3, 1, 0, 3, 1 }, { 0, 3, -1, 0, 1, 1 }, { 0, 2, 0, 0, 3, 1 } };
		for (int[] b : bad)
			expect(IllegalArgumentException.class, rgb, b);
		// Offset 4 leaves room for only 2 of the 3 pixels; offset 1 with two rows of scan length 3
		// needs index 6 of a 6-element array.
		expect(ArrayIndexOutOfBoundsException.class, rgb, new int[] { 4, 3, 0, 0, 3, 1 });
		expect(ArrayIndexOutOfBoundsException.class, rgb, new int[] { 1, 3, 0, 0, 3, 2 });
		expect(NullPointerException.class, null, new int[] { 0, 3, 0, 0, 3, 2 });
		try {
			// src comes from createRGBImage and is immutable, so asking for its Graphics throws.
			src.getGraphics();
			fail();
		} catch (IllegalStateException e) {
		}
		try {
			Image.createImage(new byte[] { 1, 2, 3 }, 0, 3);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Requires getRGB to throw an exception of exactly class e. fail throws an AssertionError,
	 * which the catch of Exception does not take, so a call that returns normally still fails the
	 * test.
	 */
	void expect(Class e, int[] rgb, int[] a) {
		try {
			src.getRGB(rgb, a[0], a[1], a[2], a[3], a[4], a[5]);
			fail("no " + e.getSimpleName());
		} catch (Exception x) {
			assertEquals(e, x.getClass());
		}
	}

	static int countNonZero(int[] px) {
		int n = 0;
		for (int p : px)
			if (p != 0)
				n++;
		return n;
	}

	/** The last pixel that makes the CRC-32 of the pixels (4 bytes each, high first) equal crc. */
	static int forgeLastPixel(int[] px, int crc) {
		// Builds the standard reflected CRC-32 table for polynomial 0xedb88320, the polynomial
		// CRC32 uses.
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			int c = i;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xedb88320 : c >>> 1;
			table[i] = c;
		}
		CRC32 head = new CRC32();
		for (int i = 0; i < px.length - 1; i++)
			head.update(new byte[] { (byte) (px[i] >> 24), (byte) (px[i] >> 16), (byte) (px[i] >> 8), (byte) px[i] });
		// Works back from the target by undoing the final inversion, then four times finding the
		// entry whose top byte matches the register's top byte (unique in this table), stripping
		// it and shifting its index into the low byte.
		int r = ~crc;
		for (int k = 0; k < 4; k++) {
			int i = 0;
			while (table[i] >>> 24 != r >>> 24)
				i++;
			r = ((r ^ table[i]) << 8) | i;
		}
		// r now holds the four data bytes xored with the register as it stood after the head,
		// which is ~head; xoring that away leaves the bytes, with the first byte lowest.
		int p = r ^ ~(int) head.getValue();
		// Reverses the byte order so the first byte hashed becomes the pixel's high byte.
		return (p & 0xff) << 24 | (p >> 8 & 0xff) << 16 | (p >> 16 & 0xff) << 8 | (p >>> 24);
	}
}
