package javax.microedition.lcdui;

import com.selnorex.vm.VM;

/**
 * What a Display shows; its size is the VM screen's logical size.
 */
public abstract class Displayable {

	/**
	 * Every Displayable reports the same size, the VM screen's.
	 */
	public int getWidth() {
		return VM.getScreenManager().getScreenWidth();
	}

	public int getHeight() {
		return VM.getScreenManager().getScreenHeight();
	}
}
