/*
 * Implements MIDP-style drawing on an Android Canvas. Each call sets the shared Paint's style,
 * turns anchor-relative positions and width/height sizes into Canvas corner coordinates, and
 * draws. The Canvas is either passed in directly or built over an ImageImpl's bitmap, and the
 * tracked clip rectangle starts at the screen or image bounds. Images, RGB arrays and regions
 * whose CRC is listed are replaced by a PNG asset named after that CRC; each asset is decoded once
 * and cached in a static map that all instances share. Colours set through setColor or setARGB go
 * to both the shape Paint and the font's Paint, and drawString copies the current colour again
 * before drawing text.
 */
package com.selnorex.vm.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.lcdui.Graphics;

public class GraphicsImpl {
	private Canvas canvas;
	private Paint paint;
	private Rect clip;
	/**
	 * Static cache from the 8-digit hex CRC name to the decoded asset bitmap, shared by all
	 * instances, so each replacement PNG is normally decoded only once.
	 */
	private static HashMap crcBitmapTable = new HashMap();
	/**
	 * CRCs that drawImage replaces with an asset; checkCRC scans this array linearly.
	 */
	private int[] undrawCrc = { -1215703855 };
	/**
	 * CRCs tested by checkRGB, which both drawRGB and drawRegion use.
	 */
	private int[] undrawRgb = { -1215703855 };
	private FontImpl font = FontImpl.getDefaultFont();
	private int strokeStyle = 0; // SOLID
	private int translateX = 0;
	private int translateY = 0;
	
	/**
	 * Scratch objects reused by the drawing calls instead of allocating on each call; every call
	 * overwrites them, so they carry nothing from one call to the next.
	 */
	private RectF rect = new RectF();
	Matrix matrix = new Matrix();
	private Rect regionclip = new Rect();
	private Path path = new Path();

	/**
	 * Dash pattern of 5 pixels on and 5 off, installed on the paint by setStrokeStyle(1).
	 */
	private static final DashPathEffect dashPathEffect = new DashPathEffect(
			new float[] { 5, 5 }, 0.0f);

	public GraphicsImpl(Canvas canvas) {
		this.canvas = canvas;
		paint = new Paint();
		paint.setAntiAlias(true);
		// The clip starts at the full screen size reported by VM's screen manager.
		clip = new Rect(0, 0, VM.getScreenManager().getScreenWidth(), VM
				.getScreenManager().getScreenHeight());
		setFont(FontImpl.getDefaultFont());
	}

	public GraphicsImpl(ImageImpl image) {
		// Drawing goes into the image's bitmap, which Canvas only accepts if it is mutable, and
		// the clip starts at the image bounds.
		this.canvas = new Canvas(image.getBitmap());
		paint = new Paint();
		paint.setAntiAlias(true);
		clip = new Rect(0, 0, image.getWidth(), image.getHeight());
		setFont(FontImpl.getDefaultFont());
	}

	private boolean checkCRC(int crc) {
		boolean matched = false;
		for (int i = 0; i < undrawCrc.length; i++) {
			if (crc == undrawCrc[i]) {
				matched = true;
				break;
			}
		}
		return matched;
	}

	private boolean checkRGB(int crc) {
		boolean matched = false;
		for (int i = 0; i < undrawRgb.length; i++) {
			if (crc == undrawRgb[i]) {
				matched = true;
				break;
			}
		}
		return matched;
	}

	public void clear() {
		// Replaces the clip with a 20000-pixel square running from -10000 to 10000 on both axes,
		// because setClip replaces the canvas clip rather than intersecting with it.
		setClip(-10000, -10000, 20000, 20000);
	}

	public void clipRect(int x, int y, int width, int height) {
		// Intersects with the current canvas clip, unlike setClip, which replaces it; clip is then
		// read back from the canvas so the getters report the intersection.
		canvas.clipRect(x, y, x + width, y + height);
		clip = canvas.getClipBounds();
	}

	public void copyArea(int x_src, int y_src, int width, int height,
			int x_dest, int y_dest, int anchor) {
	}

	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		// useCenter is false, so only the curve is stroked, without the two radii.
		canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle,
				arcAngle, false, paint);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y,
			int anchor) {
		drawString(new String(data, offset, length), x, y, anchor);
	}

	public void drawImage(ImageImpl img, int x, int y, int anchor) {
		if (img == null) {
			return;
		}

		Bitmap bmp = img.getBitmap();
		Bitmap crcBmp = null;
		if (bmp == null) {
			return;
		}

		// 0 means TOP | LEFT
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;

		// The anchor moves the top-left corner: RIGHT subtracts the full width and HCENTER half of
		// it, and RIGHT wins if both bits are set. For example, a 40x20 image at (100,50) with
		// HCENTER|VCENTER is drawn at (80,40).
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= img.getWidth();
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= img.getWidth() / 2;
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= img.getHeight();
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= img.getHeight() / 2;
		}

		// For a listed CRC, the asset named by the CRC as eight hex digits (crc 255 gives
		// "000000ff.png") is drawn instead of the image; any exception while loading or drawing is
		// swallowed, and nothing is drawn then.
		if (checkCRC(img.crc)) {
			try {
				String crcName = String.format("%08x", img.crc);
				crcBmp = (Bitmap) crcBitmapTable.get(crcName);
				if (crcBmp == null) {
					InputStream input = J2MESampleActivity.mContext
							.getResources().getAssets()
							.open(crcName + ".png");
					crcBmp = BitmapFactory.decodeStream(input);
					input.close();
					crcBitmapTable.put(crcName, crcBmp);
				}
				canvas.drawBitmap(crcBmp, x, y, paint);
				if(J2MESampleActivity.DEBUG){
					String s = " draw matched crc image "+crcName;
				}
			} catch (Exception e) {
			}
		} else {
			canvas.drawBitmap(bmp, x, y, paint);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		// Each coordinate pair that differs is extended by one pixel, e.g. (0,0)-(10,0) becomes
		// (0,0)-(11,0); a single point keeps both ends unchanged.
		if (x1 != x2)
			x2++;
		if (y1 != y2)
			y2++;
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints,
			int yOffset, int nPoints) {
		paint.setStyle(Paint.Style.STROKE);
		path.reset();
		// Points are read from xPoints[xOffset..xOffset+nPoints-1] and the matching range of
		// yPoints; the first point is read even when nPoints is 0.
		path.moveTo(xPoints[xOffset], yPoints[yOffset]);

		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
		}

		canvas.drawPath(path, paint);
		path.reset();
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {
		// Util.getCrc receives only the array, width and height, not offset or scanlength. A
		// listed CRC swaps in the asset; otherwise the int array is drawn with scanlength as the
		// row stride.
		int crc = Util.getCrc(rgbData, width, height);
		Bitmap bmp = null;
		if (checkRGB(crc)) {
			try {
				String crcName = String.format("%08x", crc);
				bmp = (Bitmap) crcBitmapTable.get(crcName);
				if (bmp == null) {
					InputStream input = J2MESampleActivity.mContext
							.getResources().getAssets()
							.open(crcName + ".png");
					bmp = BitmapFactory.decodeStream(input);
					input.close();
					crcBitmapTable.put(crcName, bmp);
				}
				canvas.drawBitmap(bmp, x, y, paint);
				if(J2MESampleActivity.DEBUG){
					String s = " draw matched crc rgb "+crcName;
				}
			} catch (Exception e) {
			}
		} else {
			canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height,
					processAlpha, paint);
		}

		// In debug builds, each distinct CRC is written once as a PNG to external storage, and a
		// file that already exists is left as it is.
		if (J2MESampleActivity.DEBUG) {
			Bitmap dump = Bitmap.createBitmap(rgbData, width, height,
					Bitmap.Config.ARGB_8888);
			String path = String.format("/mnt/sdcard/zzcs-apps/pngs/rgb_%08x.png", crc);
			File file = new File(path);
			try {
				if (!file.exists()) {
					FileOutputStream os = new FileOutputStream(file);
					dump.compress(Bitmap.CompressFormat.PNG, 10, os);
					os.close();
				}
			} catch (Exception e) {
			}

		}
	}

	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Numbers the debug region dumps; it is static, so it increases across all instances.
	 */
	private static int count = 0;

	public void drawRegion(ImageImpl img, int x_src, int y_src, int width,
			int height, int transform, int x_dest, int y_dest, int anchor) {
		if (img == null) {
			return;
		}

		Bitmap src = null;
		try {
			// The source bitmap is replaced by the CRC asset when the CRC is listed, and falls
			// back to the original on any load error. A Matrix then maps the source sub-rectangle
			// onto the anchored destination, and a temporary clip limits drawing to that box.
			Bitmap original = img.getBitmap();
			src = original;
			int crc = img.crc;
			if (checkRGB(crc)) {
				try {
					String crcName = String.format("%08x", crc);
					src = (Bitmap) crcBitmapTable.get(crcName);
					if (src == null) {
						InputStream input = J2MESampleActivity.mContext
								.getResources().getAssets()
								.open(crcName + ".png");
						src = BitmapFactory.decodeStream(input);
						input.close();
						crcBitmapTable.put(crcName, src);
					}
					if(J2MESampleActivity.DEBUG){
						String s = " draw matched crc region "+crcName;
					}
				} catch (Exception e) {
					src = original;
				}
			}

			if (J2MESampleActivity.DEBUG) {
				String path = String.format("/mnt/sdcard/zzcs-apps/pngs/reg_%d_%d_%d_%d_%d_%08x.png",count,
						x_src,y_src,width,height,img.crc);
				count++;
				File file = new File(path);
				try {
					FileOutputStream os = new FileOutputStream(file);
					src.compress(Bitmap.CompressFormat.PNG, 10, os);
					os.close();
				} catch (Exception e) {
				}
			}

			if (src == null) {
				return;
			}

			int  bw = 0, bh = 0;
			bw = src.getWidth();
			bh = src.getHeight();
			matrix.reset();
			
			// transforms rotating by 90 or 270 degrees swap the drawn width and height
			int drawWidth;
			int drawHeight;
			// For example, a 30x10 region drawn with code 5 takes up 10x30 on screen.
			switch (transform) {
			case 4:
			case 5:
			case 6:
			case 7:
				drawWidth = height;
				drawHeight = width;
				break;
			default:
				drawWidth = width;
				drawHeight = height;
				break;
			}
			// if anchor is 0, set to TOP|LEFT
			if (anchor == 0) {
				anchor = Graphics.TOP | Graphics.LEFT;
			}

			if ((anchor & Graphics.RIGHT) != 0) {
				x_dest -= drawWidth; // right
			} else if ((anchor & Graphics.HCENTER) != 0) {
				x_dest -= drawWidth / 2; // hcenter
			}
			if ((anchor & Graphics.BOTTOM) != 0) {
				y_dest -= drawHeight; // bottom
			} else if ((anchor & Graphics.VCENTER) != 0) {
				y_dest -= drawHeight / 2; // vcenter
			}
			// matrixX and matrixY start at the destination's top-left corner. Each transform
			// adjusts them so that, after rotating or mirroring about the bitmap origin, the
			// chosen corner of the source region lands there.
			int matrixX = x_dest;
			int matrixY = y_dest;

			// Expressions such as bw-(bw-(x_src+width)) reduce to x_src+width, the far edge that
			// the flip brings to the front. For TRANS_ROT180 with x_src=10 and width=20, matrixX
			// is x_dest+30: source x 30 maps to x_dest and x 10 maps to x_dest+20.
			switch (transform) {
			default:
				break;
			case 0: // TRANS_NONE
				matrixX -= x_src;
				matrixY -= y_src;
				break;
			case 4: // TRANS_MIRROR_ROT270
				matrix.preScale(-1, 1);
				matrix.preRotate(-270);
				matrixX -= y_src;
				matrixY -= x_src;
				break;
			case 5: // TRANS_ROT90
				matrix.preRotate(90);
				// Rotating 90 maps (sx,sy) to (-sy,sx), so adding y_src+height brings the region's
				// bottom edge to x_dest.
				matrixX +=bh- (bh-(y_src+height));
				matrixY -= x_src;
				break;
			case 3: // TRANS_ROT180
				matrix.preRotate(180);
				matrixX +=bw- (bw-(x_src + width));
				matrixY +=bh- (bh-(y_src + height));
				break;
			case 6: // TRANS_ROT270
				matrix.preRotate(270);
				matrixX -= y_src;
				matrixY +=bw- (bw-(x_src + width));
				break;

			case 2: // TRANS_MIRROR
				matrix.preScale(-1, 1);
				matrixX +=bw- (bw-(x_src + width));
				matrixY -= y_src;
				break;
			case 1: // TRANS_MIRROR_ROT180
				matrix.preScale(-1, 1);
				matrix.preRotate(-180);
				matrixX -= x_src;
				matrixY +=bh-(bh-(y_src+height));
				break;
			case 7: //逆时针旋转90，镜像
				matrix.preScale(-1, 1);
				matrix.preRotate(-90);

				matrixX +=bh- (bh-(y_src+height));
				matrixY +=bw- (bw-(x_src + width));
				break;
			}

			// clip it
			regionclip.left = x_dest;
			regionclip.top = y_dest;
			regionclip.right = x_dest + drawWidth;
			regionclip.bottom = y_dest + drawHeight;

			if (regionclip.setIntersect(clip, regionclip)) {
				// The clip is replaced only for this draw and then restored to clip. The
				// translation is post-applied so that it happens after the rotation and mirroring.
				canvas.clipRect(regionclip, Region.Op.REPLACE);
				matrix.postTranslate(matrixX, matrixY);
				if (src != null)
					canvas.drawBitmap(src, matrix, paint);
				canvas.clipRect(clip, Region.Op.REPLACE);
			}

		} catch (Exception e) {
			// Any exception is printed, and the call ends without drawing.
			e.printStackTrace();
		}

	}

	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		rect.top = y;
		rect.left = x;
		rect.bottom = y + height;
		rect.right = x + width;
		canvas.drawRoundRect(rect, arcWidth, arcHeight, paint);
	}

	public void drawString(String str, int x, int y, int anchor) {
		// 0 means TOP | LEFT
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		// TOP moves y down by the ascent, which is negative in Android metrics; BOTTOM moves it up
		// by the descent; otherwise y is the baseline. For example, with an ascent of -12, TOP at
		// y=0 puts the baseline at 12.
		if ((anchor & Graphics.TOP) != 0) {
			y -= font.paint.getFontMetricsInt().ascent;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= font.paint.getFontMetricsInt().descent;
		}

		if ((anchor & Graphics.HCENTER) != 0) {
			x -= font.paint.measureText(str) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= font.paint.measureText(str);
		}

		// The font's paint may be shared or set before setFont, so it takes the current colour.
		font.paint.setColor(paint.getColor());
		canvas.drawText(str, x, y, font.paint);
	}

	public void drawSubstring(String str, int offset, int len, int x, int y,
			int anchor) {
		// len is a length, not an end index, so the substring is offset to offset+len.
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	public void drawTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		path.reset();

		path.moveTo(x0, y0);
		path.lineTo(x1, y1);
		path.lineTo(x2, y2);
		// Returning to the first vertex closes the stroked outline.
		path.lineTo(x0, y0);

		canvas.drawPath(path, paint);
		path.reset();
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		rect.top = y;
		rect.left = x;
		rect.bottom = y + height;
		rect.right = x + width;
		// useCenter is true, so the fill is a pie slice bounded by both radii.
		canvas.drawArc(rect, startAngle, arcAngle, true, paint);
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints,
			int yOffset, int nPoints) {
		paint.setStyle(Paint.Style.FILL);
		path.reset();
		path.moveTo(xPoints[xOffset], yPoints[yOffset]);

		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[xOffset + i], yPoints[yOffset + i]);
		}
		canvas.drawPath(path, paint);
		path.reset();
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		rect.top = y;
		rect.left = x;
		rect.bottom = y + height;
		rect.right = x + width;
		canvas.drawRoundRect(rect, arcWidth, arcHeight, paint);
	}

	public void fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.FILL);

		path.reset();

		path.moveTo(x0, y0);
		path.lineTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x0, y0);

		canvas.drawPath(path, paint);
		path.reset();
	}

	public int getBlueComponent() {
		// Components come from the paint's ARGB int: bits 0-7 are blue, 8-15 green and 16-23 red.
		return getColor() & 0xFF;
	}

	public int getClipHeight() {
		return clip.bottom - clip.top;
	}

	public int getClipWidth() {
		return clip.right - clip.left;
	}

	public int getClipX() {
		return clip.left;
	}

	public int getClipY() {
		return clip.top;
	}

	public int getColor() {
		return paint.getColor();
	}

	public int getDisplayColor(int color) {
		return color;
	}

	public FontImpl getFont() {
		return font;
	}

	public int getGrayScale() {
		// Integer mean of the three components; (255,0,0) gives 85.
		return (getRedComponent() + getGreenComponent() + getBlueComponent()) / 3;
	}

	public int getGreenComponent() {
		return (getColor() >> 8) & 0xff;
	}

	public int getRedComponent() {
		return (getColor() >> 16) & 0xff;
	}

	public int getStrokeStyle() {
		return strokeStyle;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	public void setARGB(int argb) {
		// Keeps the alpha in argb, unlike setColor, which forces full opacity.
		paint.setColor(argb);
		font.paint.setColor(argb);
	}

	public void setARGB(int a, int r, int g, int b) {
		// Packs the components as 0xAARRGGBB. Values outside 0..255 spill into the next byte;
		// r=256 carries into alpha.
		int argb = a << 24;
		argb += r << 16;
		argb += g << 8;
		argb += b;
		paint.setColor(argb);
		font.paint.setColor(argb);
	}

	public void setCanvas(Canvas canvas) {
		// Only the canvas is swapped; clip, translation and stroke are not reapplied to the new
		// canvas.
		this.canvas = canvas;
	}

	public void setClip(int x, int y, int width, int height) {
		// The call is skipped when the rectangle equals the tracked clip, which relies on clip
		// matching the canvas's real clip. Otherwise the canvas clip is replaced, not intersected.
		if (x != clip.left || x + width != clip.right || y != clip.top
				|| y + height != clip.bottom) {
			clip.left = x;
			clip.top = y;
			clip.right = x + width;
			clip.bottom = y + height;
			canvas.clipRect(clip, Region.Op.REPLACE);
		}
	}

	public void setColor(int RGB) {
		// The high byte is forced to 0xff so MIDP's 0xRRGGBB values draw opaque; 0x00ff00 becomes
		// 0xff00ff00.
		RGB |= 0xff000000;
		paint.setColor(RGB);
		font.paint.setColor(RGB);
	}

	public void setColor(int red, int green, int blue) {
		// The components are not range-checked here, so out-of-range values spill into
		// neighbouring bytes.
		int rgb = (red << 16) + (green << 8) + (blue);
		setColor(rgb);
	}

	public void setFont(FontImpl font) {
		// The new font's paint keeps its old colour until setColor, setARGB or drawString copies
		// the current one.
		this.font = font;
	}

	public void setGrayScale(int value) {
		if (value < 0 || value > 255)
			throw new IllegalArgumentException();
		setColor(value, value, value);
	}

	public void setStrokeStyle(int style) {
		// 0 is SOLID, 1 is DOTTED
		if (style != 0 && style != 1)
			throw new IllegalArgumentException();
		// SOLID clears the path effect, and DOTTED applies the shared dash to all later strokes.
		strokeStyle = style;
		if (strokeStyle == 0)
			paint.setPathEffect(null);
		else
			paint.setPathEffect(dashPathEffect);
	}

	public void translate(int x, int y) {
		// Offsets accumulate: calling translate(5,0) twice makes getTranslateX() return 10, and
		// the canvas matrix moves by the same amount.
		translateX += x;
		translateY += y;
		canvas.translate(x, y);
	}
}
