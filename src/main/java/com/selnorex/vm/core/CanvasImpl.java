/*
 * Hosts a J2ME canvas inside an Android View. Drawing goes through an offscreen bitmap created by
 * setScale. onDraw has the J2ME canvas paint into that bitmap's Android canvas, then draws the
 * bitmap onto the view, scaled by scaleX and scaleY when scaling is on. Android key codes are
 * translated to J2ME codes, and touch positions are divided back into J2ME coordinates, before
 * being passed to the canvas's _System callbacks. Threads other than the main thread that call
 * flushGraphics or serviceRepaints wait briefly on a semaphore that onDraw releases, which paces
 * them to drawn frames. setScale must run before the first onDraw, because the bitmap does not
 * exist until then.
 */
package com.selnorex.vm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selnorex.vm.VM;

import j2me.sample.GameConfig;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

public final class CanvasImpl extends View {

	public static final int DEVICE_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int DEVICE_FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	public static final int DEVICE_KEY_CAMERA = KeyEvent.KEYCODE_CAMERA;
	public static final int DEVICE_KEY_CANCEL = KeyEvent.KEYCODE_BACK;

	public static final int DEVICE_KEY_MENU = KeyEvent.KEYCODE_MENU;
	public static final int DEVICE_KEY_NUM0 = KeyEvent.KEYCODE_0;
	public static final int DEVICE_KEY_NUM1 = KeyEvent.KEYCODE_1;
	public static final int DEVICE_KEY_NUM2 = KeyEvent.KEYCODE_2;
	public static final int DEVICE_KEY_NUM3 = KeyEvent.KEYCODE_3;
	public static final int DEVICE_KEY_NUM4 = KeyEvent.KEYCODE_4;
	public static final int DEVICE_KEY_NUM5 = KeyEvent.KEYCODE_5;
	public static final int DEVICE_KEY_NUM6 = KeyEvent.KEYCODE_6;
	public static final int DEVICE_KEY_NUM7 = KeyEvent.KEYCODE_7;
	public static final int DEVICE_KEY_NUM8 = KeyEvent.KEYCODE_8;
	public static final int DEVICE_KEY_NUM9 = KeyEvent.KEYCODE_9;
	public static final int DEVICE_KEY_POUND = KeyEvent.KEYCODE_POUND;
	public static final int DEVICE_KEY_SCROLL_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;
	public static final int DEVICE_KEY_SCROLL_UP = KeyEvent.KEYCODE_VOLUME_UP;
	public static final int DEVICE_KEY_STAR = KeyEvent.KEYCODE_STAR;

	public static final int DEVICE_LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int DEVICE_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int DEVICE_UP = KeyEvent.KEYCODE_DPAD_UP;
	public static final int KEY_DOWN = -2;
	public static final int KEY_FIRE = -5;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_UP = -1;
	public static final int STATES_PRESS = 0;
	public static final int STATES_RELEASE = 1;
	public static final int STATES_REPEATED = 2;
	// calc fps
	static long time = 0;
	/**
	 * Static, so the frame count and window start are shared by every CanvasImpl instance.
	 */
	static int count = 0;

	/**
	 * Maps an Android key code to the J2ME code the canvas expects. Keys not listed, including
	 * KEYCODE_BACK and KEYCODE_MENU, yield 0, which every caller here treats as not handled. The
	 * soft-key entries read VM's fields at call time.
	 */
	public static int getJ2meKeyCode(int keyCode) {
		int j2meKeyCode = 0;
		switch (keyCode) {
		case DEVICE_UP:
			j2meKeyCode = KEY_UP;
			break;
		case DEVICE_DOWN:
			j2meKeyCode = KEY_DOWN;
			break;
		case DEVICE_LEFT:
			j2meKeyCode = KEY_LEFT;
			break;
		case DEVICE_RIGHT:
			j2meKeyCode = KEY_RIGHT;
			break;
		case DEVICE_KEY_NUM0:
			j2meKeyCode = Canvas.KEY_NUM0;
			break;
		case DEVICE_KEY_NUM1:
			j2meKeyCode = Canvas.KEY_NUM1;
			break;
		case DEVICE_KEY_NUM2:
			j2meKeyCode = Canvas.KEY_NUM2;
			break;
		case DEVICE_KEY_NUM3:
			j2meKeyCode = Canvas.KEY_NUM3;
			break;
		case DEVICE_KEY_NUM4:
			j2meKeyCode = Canvas.KEY_NUM4;
			break;
		case DEVICE_KEY_NUM5:
			j2meKeyCode = Canvas.KEY_NUM5;
			break;
		case DEVICE_KEY_NUM6:
			j2meKeyCode = Canvas.KEY_NUM6;
			break;
		case DEVICE_KEY_NUM7:
			j2meKeyCode = Canvas.KEY_NUM7;
			break;
		case DEVICE_KEY_NUM8:
			j2meKeyCode = Canvas.KEY_NUM8;
			break;
		case DEVICE_KEY_NUM9:
			j2meKeyCode = Canvas.KEY_NUM9;
			break;
		case DEVICE_KEY_STAR:
			j2meKeyCode = Canvas.KEY_STAR;
			break;
		case DEVICE_KEY_POUND:
			j2meKeyCode = Canvas.KEY_POUND;
			break;
		case DEVICE_FIRE:
			j2meKeyCode = KEY_FIRE;
			break;
		case KeyEvent.KEYCODE_L:
			j2meKeyCode = VM.soft_LeftKey;
			break;
		case KeyEvent.KEYCODE_R:
		case KeyEvent.KEYCODE_SEARCH:
			j2meKeyCode = VM.soft_RightKey;
			break;
		}
		return j2meKeyCode;
	}

	private boolean isScale;
	public float scaleX;
	public float scaleY;
	private Matrix matrix;
	private Bitmap bitmap;
	private Paint paint = new Paint();
	/**
	 * Android canvas drawing into bitmap. It is handed to the J2ME canvas as its painting surface
	 * and stays null until setScale runs.
	 */
	private android.graphics.Canvas grap;

	private javax.microedition.lcdui.Canvas canvas;

	/**
	 * Starts with zero permits, so each tryAcquire waits until onDraw releases one or 30 ms pass.
	 */
	private Semaphore semaDraw;

	public CanvasImpl(Context context) {
		super(context);
		this.paint.setFilterBitmap(true);
		this.matrix = new Matrix();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		semaDraw = new Semaphore(0);
	}

	/**
	 * Counts calls and, once more than 100 ms have passed since the window began, derives frames
	 * per second as count / elapsed ms * 1000 and starts a new window. For example, 5 calls in 125
	 * ms gives 40.0.
	 */
	private void calcFPS() {
		count++;
		if (time == 0) {
			time = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - time > 100) {
			float t = System.currentTimeMillis() - time;
			String.format("FPS=%.1f", count / t * 1000);
			time = System.currentTimeMillis();
			count = 0;
		}
	}

	/**
	 * Requests a redraw. Off the main thread, it then waits up to 30 ms for onDraw to signal; the
	 * timeout result is ignored, so the caller continues either way. The main thread must not
	 * wait, because onDraw runs on that thread and could not run during the wait.
	 */
	public final void flushGraphics() {
		postInvalidate();
		try {
			if (Looper.getMainLooper().getThread().getId() != Thread
					.currentThread().getId()) {
				semaDraw.tryAcquire(1, 30, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts the J2ME rectangle into view pixels. For example, x=10, w=20 and scaleX=1.5
	 * invalidate from 15 to 45.
	 */
	public final void flushGraphics(int x, int y, int w, int h) {
		if (isScale) {
			postInvalidate((int) (x * scaleX), (int) (y * scaleY),
					(int) ((x + w) * scaleX), (int) ((y + h) * scaleY));
		} else {
			postInvalidate(x, y, x + w, y + h);
		}
	}

	public final android.graphics.Canvas getCanvas() {
		return this.grap;
	}

	/**
	 * Exceptions from the J2ME paint are swallowed, so the last bitmap contents are still drawn to
	 * the screen.
	 */
	@Override
	public final void onDraw(android.graphics.Canvas canvas) {
		if (this.canvas != null) {
			try {
				this.canvas.paint_System(this.grap);
			} catch (Exception e) {
			}
			if (this.canvas.grap != null)
				this.canvas.grap.clear();
		}
		if (isScale) {
			this.matrix.reset();
			this.matrix.setScale(this.scaleX, this.scaleY);
			this.matrix.postTranslate(0, 0);
			canvas.drawBitmap(this.bitmap, this.matrix, paint);
		} else {
			canvas.drawBitmap(this.bitmap, 0, 0, paint);
		}

		// Releases only when a thread is waiting, so permits never pile up. A stray permit would
		// let a later wait return before a new frame is drawn.
		if (semaDraw.hasQueuedThreads()) {
			semaDraw.release();
		}
	}

	/**
	 * Consumes only mapped keys while a canvas is set. Unmapped keys such as Back go to the
	 * default View handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.canvas != null)
			try {
				int j2meKeyCode = getJ2meKeyCode(keyCode);
				if (j2meKeyCode != 0) {
					this.canvas.keyPressed_System(j2meKeyCode);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only press and release are forwarded; STATES_REPEATED and any other action are ignored.
	 */
	public final void onKeyEvent(int keyCode, int keyAction) {
		try {
			int j2meKeyCode = getJ2meKeyCode(keyCode);

			if (j2meKeyCode != 0 && this.canvas != null)
				switch (keyAction) {
				case STATES_PRESS:
					this.canvas.keyPressed_System(j2meKeyCode);
					break;
				case STATES_RELEASE:
					this.canvas.keyReleased_System(j2meKeyCode);
					break;

				default:
					break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (this.canvas != null)
			try {
				int j2meKeyCode = getJ2meKeyCode(keyCode);

				if (j2meKeyCode != 0) {
					this.canvas.keyReleased_System(j2meKeyCode);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// empty method
	}

	/**
	 * Divides view coordinates by the scale to get J2ME coordinates; for example, x=300 with
	 * scaleX=1.5 gives 200. Only the last pointer's position is delivered for each event.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float x, y;
		for (int i = 0; i < event.getPointerCount(); i++) {

			x = event.getX(i) / this.scaleX;
			y = event.getY(i) / this.scaleY;

			try {
				// getAction includes the pointer index for secondary pointers, so
				// ACTION_POINTER_DOWN, ACTION_POINTER_UP and similar actions fall to default and
				// are dropped.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (this.canvas != null) {
						if (i == event.getPointerCount() - 1)
							this.canvas.pointerPressed_System((int) x, (int) y);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (this.canvas != null) {
						if (i == event.getPointerCount() - 1)
							this.canvas.pointerReleased_System((int) x, (int) y);
					}
					break;
				case MotionEvent.ACTION_MOVE:

					// Drag events reach the canvas only when GameConfig.passMoveTouchEvent is set.
					if (GameConfig.passMoveTouchEvent) {
						if (this.canvas != null) {
							if (i == event.getPointerCount() - 1) {
								this.canvas.pointerDragged_System((int) x,
										(int) y);
							}
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Always consumes the event, even when no canvas is set.
		return true;
	}

	public final void repaint() {
		postInvalidate();
	}

	public final void repaint(int x, int y, int width, int height) {
		if (isScale) {
			postInvalidate((int) (x * scaleX), (int) (y * scaleY),
					(int) ((x + width) * scaleX), (int) ((y + height) * scaleY));
		} else {
			postInvalidate(x, y, x + width, y + height);
		}
	}

	/**
	 * Off the main thread, this waits up to 30 ms for the next onDraw without requesting one
	 * itself. On the main thread, it paints synchronously into the offscreen bitmap, which becomes
	 * visible at the next onDraw.
	 */
	public final void serviceRepaints() {
		try {
			if (Looper.getMainLooper().getThread().getId() != Thread
					.currentThread().getId()) {
				semaDraw.tryAcquire(1, 30, TimeUnit.MILLISECONDS);
			} else {
				if (canvas != null) {
					canvas.paint_System(grap);
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public final void setCanvas(
			javax.microedition.lcdui.Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Replaces the bitmap with a new RGB_565 one of the given real-screen size and rebinds grap to
	 * it, so earlier contents are dropped.
	 */
	public final void setScale(boolean isScale, float scaleX, float scaleY,
			int realScreenWidth, int realScreenHeight) {
		this.isScale = isScale;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.bitmap = Bitmap.createBitmap(realScreenWidth, realScreenHeight,
				Bitmap.Config.RGB_565);
		this.grap = new android.graphics.Canvas(this.bitmap);
	}
}
