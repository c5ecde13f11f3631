package javax.microedition.lcdui;

import com.selnorex.vm.core.ImageImpl;

import java.io.IOException;

/**
 * MIDP Image over the runtime's ImageImpl; resources are read as assets through the VM.
 */
public class Image {

	final ImageImpl impl;

	/**
	 * Only the factory methods make an Image.
	 */
	private Image(ImageImpl impl) {
		this.impl = impl;
	}

	/**
	 * Makes a blank image, the kind that can give a Graphics.
	 */
	public static Image createImage(int width, int height) {
		return new Image(ImageImpl.createImage(width, height));
	}

	public static Image createImage(String name) throws IOException {
		return new Image(ImageImpl.createImage(name));
	}

	public static Image createImage(byte[] imageData, int imageOffset,
			int imageLength) {
		return new Image(ImageImpl.createImage(imageData, imageOffset,
				imageLength));
	}

	public static Image createRGBImage(int[] rgb, int width, int height,
			boolean processAlpha) {
		return new Image(ImageImpl.createRGBImage(rgb, width, height,
				processAlpha));
	}

	/**
	 * Only a mutable image, made by createImage(width, height), gives a Graphics.
	 */
	public Graphics getGraphics() {
		// Each call makes a new Graphics wrapper.
		return new Graphics(impl.getGraphics());
	}

	public int getHeight() {
		return impl.getHeight();
	}

	/**
	 * scanlength is the row stride in rgbData; with width 10 and scanlength 10, rows lie back to
	 * back.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height) {
		impl.getRGB(rgbData, offset, scanlength, x, y, width, height);
	}

	public int getWidth() {
		return impl.getWidth();
	}
}
