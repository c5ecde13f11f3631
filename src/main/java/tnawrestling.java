import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game MIDlet: shows the battle canvas and runs its loop while started.
 */
public final class tnawrestling extends MIDlet {

	private GameCanvas canvas;

	protected void startApp() {
		// The canvas is created once and reused when the app starts again after a pause.
		if (canvas == null)
			canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
		if (canvas != null)
			canvas.stop();
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null)
			canvas.stop();
	}
}
