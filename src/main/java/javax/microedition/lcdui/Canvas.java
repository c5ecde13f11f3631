package javax.microedition.lcdui;

import com.selnorex.vm.VM;
import com.selnorex.vm.core.CanvasImpl;
import com.selnorex.vm.core.GraphicsImpl;

/**
 * MIDP canvas over the screen's CanvasImpl, which calls the *_System hooks below with the
 * offscreen bitmap's canvas and the MIDP key codes and points.
 */
public abstract class Canvas extends Displayable {

	/**
	 * The game action values MIDP uses, so midlets written against MIDP get the same numbers.
	 */
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	/**
	 * Key codes equal the characters' codes: '0' is 48, '*' is 42 and '#' is 35.
	 */
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	/**
	 * The Graphics paint receives, made on the first paint; CanvasImpl clears its clip after
	 * each frame.
	 */
	public Graphics grap;

	/**
	 * The arrows and fire (-1 to -5) and the keys 2, 4, 5, 6 and 8 give the game actions; any
	 * other key gives 0.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case CanvasImpl.KEY_UP:
		case KEY_NUM2:
			return UP;
		case CanvasImpl.KEY_DOWN:
		case KEY_NUM8:
			return DOWN;
		case CanvasImpl.KEY_LEFT:
		case KEY_NUM4:
			return LEFT;
		case CanvasImpl.KEY_RIGHT:
		case KEY_NUM6:
			return RIGHT;
		case CanvasImpl.KEY_FIRE:
		case KEY_NUM5:
			return FIRE;
		}
		return 0;
	}

	public final void repaint() {
		// Goes to the screen's CanvasImpl, whichever canvas is current.
		VM.getScreenManager().getCanvasImpl().repaint();
	}

	public final void serviceRepaints() {
		VM.getScreenManager().getCanvasImpl().serviceRepaints();
	}

	/**
	 * Receives the same Graphics object, grap, on every frame.
	 */
	protected abstract void paint(Graphics g);

	/**
	 * The handlers do nothing by default; a subclass overrides only the ones it needs.
	 */
	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	/**
	 * Paints into the given Android canvas, the bitmap CanvasImpl shows.
	 */
	public void paint_System(android.graphics.Canvas c) {
		// grap is made once; later frames only point it at the new Android canvas.
		if (grap == null) {
			grap = new Graphics(new GraphicsImpl(c));
		} else {
			grap.impl.setCanvas(c);
		}
		paint(grap);
	}

	/**
	 * The _System hooks are public so CanvasImpl, in another package, can reach the protected
	 * handlers.
	 */
	public void keyPressed_System(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyReleased_System(int keyCode) {
		keyReleased(keyCode);
	}

	public void pointerPressed_System(int x, int y) {
		pointerPressed(x, y);
	}

	public void pointerReleased_System(int x, int y) {
		pointerReleased(x, y);
	}

	public void pointerDragged_System(int x, int y) {
		pointerDragged(x, y);
	}
}
