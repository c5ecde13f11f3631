package com.selnorex.vm.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.selnorex.vm.VM;

import j2me.sample.J2MESampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图像实现类
 */
public class ImageImpl {
	/**
	 * True only for images made by the width/height constructor; every other constructor leaves it
	 * false, so getGraphics refuses those images.
	 */
	private boolean ismutable;
	private Bitmap bitmap;
	/**
	 * Set only by the byte-array and ARGB-array constructors. Every other image keeps 0 here.
	 */
	public int crc = 0;
	
	/**
	 * 通过建立可编辑空图像
	 * 
	 * @param width
	 *            空图像宽
	 * @param height
	 *            空图像高
	 */
	public ImageImpl(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		ismutable = true;
	}

	/**
	 * 通过源图像拷贝建立不可编辑图像
	 * 
	 * @param image
	 *            源图像
	 */
	public ImageImpl(ImageImpl image) {
		// The mutability flag is not copied, so a copy of a mutable image is always immutable.
		bitmap = Bitmap.createBitmap(image.getBitmap());
	}

	/**
	 * 通过拷贝源图像中的区域建立不可编辑图像
	 * 
	 * @param image
	 *            源图像
	 * @param x
	 *            区域左上角坐标
	 * @param y
	 *            区域左上角坐标
	 * @param width
	 *            图像宽
	 * @param height
	 *            图像高
	 * @param transform
	 *            变换
	 */
	public ImageImpl(ImageImpl image, int x, int y, int width, int height,
			int transform) {
		if (x + width > image.getWidth() || y + height > image.getHeight()
				|| (width < 0 && height < 0 && x < 0 && y < 0)) {
			throw new IllegalArgumentException("Area out of Image");
		}
		// The new bitmap has the region's size, and the region is drawn at its origin with the
		// given transform.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		GraphicsImpl g = new GraphicsImpl(canvas);
		g.drawRegion(image, x, y, width, height, transform, 0, 0, 0);
	}

	/**
	 * 从输入流建立不可编辑图像
	 * 
	 * @param stream
	 *            输入流
	 */
	public ImageImpl(InputStream stream) {
		// BitmapFactory returns null for undecodable data, which leaves the bitmap null and makes
		// width and height read as 0.
		bitmap = BitmapFactory.decodeStream(stream);
	}

	/**
	 * 从资源建立不可编辑图像
	 * 
	 * @param name
	 *            资源名称，可以是pack中资源或jar包资源
	 * @throws IOException
	 */
	public ImageImpl(String name) throws IOException {
		// If the resource cannot be opened, the bitmap stays null. No exception is raised, and
		// width and height read as 0.
		InputStream is = VM.getResourceManager().open(null, name);
		if (is != null) {
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
	}

	/**
	 * 从图像数据中建立不可编辑图像 bmp/png/jpg
	 * 
	 * @param imageData
	 *            图像数据
	 * @param imageOffset
	 *            开始偏移
	 * @param imageLength
	 *            图像长度
	 */
	public ImageImpl(byte[] imageData, int imageOffset, int imageLength) {
		bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset,
				imageLength);
		// A null bitmap means the bytes could not be decoded, so the image is rejected here rather
		// than left empty.
		if(bitmap==null){
			throw new IllegalArgumentException();
		}
		// The checksum covers the whole array, not only the offset/length range that was decoded.
		crc = Util.getCrc(imageData);
		// In debug builds the decoded image is dumped as "<count>_<crc>.png". For example, count 3
		// and crc 0x1a2b give "3_00001a2b.png".
		if (J2MESampleActivity.DEBUG) {
			String logName = String.format(
					"/mnt/sdcard/zzcs-apps/pngs/%d_%08x.png", count, crc);
			File out = new File(logName);
			count++;
			try {
				FileOutputStream fos = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * This counter is shared by both dumping constructors, so dump names stay in one sequence.
	 */
	static int count = 0;

	/**
	 * 用ARGB（alpha,red,green,blue）组成的颜色数组中建立不可编辑图像
	 * 
	 * @param rgb
	 *            颜色数组，每个颜色存放格式为（alpha,red,green,blue）占有4字节
	 * @param width
	 *            图像宽
	 * @param height
	 *            图像高
	 * @param processAlpha
	 *            透明通道标志
	 */
	public ImageImpl(int[] rgb, int width, int height, boolean processAlpha) {
		// rgb must hold at least width*height colours in row order. Without processAlpha every
		// pixel is made opaque.
		int[] colors = rgb;
		if (!processAlpha) {
			colors = new int[width * height];
			for (int i = 0; i < colors.length; i++)
				colors[i] = rgb[i] | 0xff000000;
		}
		bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		crc = Util.getCrc(rgb, width, height);
		if (J2MESampleActivity.DEBUG) {
			String logName = String.format(
					"/mnt/sdcard/zzcs-apps/pngs/%d_%08x.png", count, crc);
			File out = new File(logName);
			try {
				FileOutputStream fos = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
				fos.close();
			} catch (Exception e) {
			}
			count++;
		}
	}

	/**
	 * 通过建立可编辑图像空图像
	 * 
	 * @param width
	 *            空图像宽
	 * @param height
	 *            空图像高
	 */
	public static ImageImpl createImage(int width, int height) {
		return new ImageImpl(width, height);
	}

	/**
	 * 通过源图像拷贝建立不可编辑图像
	 * 
	 * @param image
	 *            源图像
	 */
	public static ImageImpl createImage(ImageImpl image) {
		return new ImageImpl(image);
	}

	/**
	 * 通过拷贝源图像中的区域建立不可编辑图像
	 * 
	 * @param image
	 *            源图像
	 * @param x
	 *            区域左上角坐标
	 * @param y
	 *            区域左上角坐标
	 * @param width
	 *            图像宽
	 * @param height
	 *            图像高
	 * @param transform
	 *            变换
	 */
	public static ImageImpl createImage(ImageImpl image, int x, int y,
			int width, int height, int transform) {
		return new ImageImpl(image, x, y, width, height, transform);
	}

	/**
	 * 从输入流建立不可编辑图像
	 * 
	 * @param stream
	 *            输入流
	 */
	public static ImageImpl createImage(InputStream stream) {
		return new ImageImpl(stream);
	}

	/**
	 * 从资源建立不可编辑图像
	 * 
	 * @param name
	 *            资源名称，可以是pack中资源或jar包资源
	 * @throws IOException
	 */
	public static ImageImpl createImage(String name) throws IOException {
		return new ImageImpl(name);
	}

	/**
	 * 从图像数据中建立不可编辑图像
	 * 
	 * @param imageData
	 *            图像数据
	 * @param imageOffset
	 *            开始偏移
	 * @param imageLength
	 *            图像长度
	 */
	public static ImageImpl createImage(byte[] imageData, int imageOffset,
			int imageLength) {
		return new ImageImpl(imageData, imageOffset, imageLength);
	}

	/**
	 * 用ARGB（alpha,red,green,blue）组成的颜色数组中建立不可编辑图像
	 * 
	 * @param rgb
	 *            颜色数组，每个颜色存放格式为（alpha,red,green,blue）占有4字节
	 * @param width
	 *            图像宽
	 * @param height
	 *            图像高
	 * @param processAlpha
	 *            透明通道标志
	 */
	public static ImageImpl createRGBImage(int[] rgb, int width, int height,
			boolean processAlpha) {
		return new ImageImpl(rgb, width, height, processAlpha);
	}

	/**
	 * 获得Android中的Bitmap图像
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 获得在此图像上绘制的图形对象
	 * 
	 * @return
	 */
	public GraphicsImpl getGraphics() {
		if (!isMutable()) {
			throw new IllegalStateException("Image is immutable");
		}
		Canvas canvas = new Canvas(getBitmap());
		GraphicsImpl graphics = new GraphicsImpl(canvas);
		// The clip covers the whole bitmap, so drawing through the returned object starts
		// unclipped.
		graphics.setClip(0, 0, getWidth(), getHeight());
		return graphics;
	}

	/**
	 * 获得图像高
	 * 
	 * @return
	 */
	public int getHeight() {
		// A null bitmap, from a failed decode or a missing resource, reports size 0.
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	/**
	 * 从当前图像中复制像素数据，按ARGB颜色格式排成整形数组
	 * 
	 * @param rgb
	 *            颜色数组
	 * @param offset
	 *            开始偏移
	 * @param scanlength
	 *            抓取扫描区域宽
	 * @param x
	 *            区域左上角坐标
	 * @param y
	 *            区域左上角坐标
	 * @param width
	 *            图像宽
	 * @param height
	 *            图像高
	 */
	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y,
			int width, int height) {
		// An empty area is not an error; the method returns without touching rgb.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (x < 0 || y < 0 || x + width > getWidth() || y + height > getHeight()) {
		       throw new IllegalArgumentException("Specified area exceeds bounds of image");
		}
		// scanlength may be negative, which stores rows bottom-up. Only its magnitude must cover a
		// row.
		if ((scanlength < 0 ? -scanlength : scanlength) < width) {
	       throw new IllegalArgumentException("abs value of scanlength is less than width");
	    }
	    if (rgb == null) {
	       throw new NullPointerException("null rgbData");
	    }
	    if (offset < 0 || offset + width > rgb.length) {
	       throw new ArrayIndexOutOfBoundsException();
	    }
	    // With a negative scanlength the last row starts lowest in the array. For example, offset
	    // 20, scanlength -10 and height 3 put the last row at 0, which still passes.
	    if (scanlength < 0) {
	       if (offset + (height - 1) * scanlength < 0)
	           throw new ArrayIndexOutOfBoundsException();
	    } else {
	    	// For example, offset 0, scanlength 10, width 8 and height 3 end at 28, so rgb needs
	    	// at least 28 entries.
	    	if (offset + (height - 1) * scanlength + width > rgb.length) {
	    		throw new ArrayIndexOutOfBoundsException();
	    	}
	    }

	    bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
	   
	}

	/**
	 * 获得图像宽
	 * 
	 * @return
	 */
	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	/**
	 * 检查图像是否可编辑
	 * 
	 * @return true为可编辑，false为不可编辑
	 */
	public boolean isMutable() {
		return ismutable;
	}

}
