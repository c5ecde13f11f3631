package javax.microedition.lcdui;

import android.view.MotionEvent;

import com.selnorex.vm.VM;

import javax.microedition.midlet.MIDlet;

/**
 * The one display of the VM. A Canvas made current is painted by the screen's CanvasImpl, which
 * also passes it the key and touch events.
 */
public class Display {

	private Displayable current;

	/**
	 * The MIDlet is ignored; every caller gets the VM's one Display.
	 */
	public static Display getDisplay(MIDlet m) {
		return VM.getDisplay();
	}

	public Displayable getCurrent() {
		return current;
	}

	public void setCurrent(Displayable next) {
		current = next;
		// Any other Displayable is only stored as current; nothing here shows it.
		if (next instanceof Canvas) {
			VM.getScreenManager().getCanvasImpl().setCanvas((Canvas) next);
			// Repainted at once, so the new canvas shows without waiting for the midlet to call
			// repaint.
			VM.getScreenManager().getCanvasImpl().repaint();
		}
	}

	public boolean vibrate(int duration) {
		return VM.vibrate(duration);
	}

	/**
	 * Key and touch events go to CanvasImpl, which passes them on to the current Canvas.
	 */
	public void onKeyEvent(int keyCode, int keyAction) {
		VM.getScreenManager().getCanvasImpl().onKeyEvent(keyCode, keyAction);
	}

	public void onTouchEvent(MotionEvent event) {
		VM.getScreenManager().getCanvasImpl().onTouchEvent(event);
	}
}
