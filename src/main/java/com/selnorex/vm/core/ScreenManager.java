/*
 * Builds and holds the view tree for the emulated screen: an absolute layout holding a game canvas
 * and, added after it, a frame layout for UI screens. init must run before the view getters return
 * anything but null. It records the logical size and the scale factors, then sizes both children
 * to the scaled size, placed at the top-left corner.
 */
package com.selnorex.vm.core;

import android.app.Activity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

public class ScreenManager {
	private Activity activity;
	/**
	 * 屏幕
	 */
	public AbsoluteLayout layout;
	/**
	 * 游戏画面控件
	 */
	public CanvasImpl canvasImpl;
	/**
	 * UI画面控件
	 */
	public FrameLayout screenImpl;
	/**
	 * 屏幕宽度
	 */
	public int width = 0;
	/**
	 * 屏幕高度
	 */
	public int height = 0;
	/**
	 * x方向缩放比例
	 */
	public float scale_x = 1.0f;
	/**
	 * y方向缩放比例
	 */
	public float scale_y = 1.0f;

	public ScreenManager(Activity activity) {
		super();
		this.activity = activity;
	}

	public CanvasImpl getCanvasImpl() {
		return canvasImpl;
	}

	public int getScreenHeight() {
		return height;
	}

	public View getScreenImpl() {
		return this.screenImpl;
	}

	public int getScreenWidth() {
		return width;
	}

	public View getView() {
		return layout;
	}

	public void init(int screen_width, int screen_height, float scaleX, float scaleY) {
		try {
			this.width = screen_width;
			this.height = screen_height;
			this.scale_x = scaleX;
			this.scale_y = scaleY;
			layout = new AbsoluteLayout(activity);
			canvasImpl = new CanvasImpl(activity);
			screenImpl = new FrameLayout(activity);
			// The pixel size is the logical size times the scale, truncated; for example, 360x640
			// at a scale of 1.5 gives 540x960.
			int w = (int) (scale_x * width);
			int h = (int) (scale_y * height);
			// The canvas receives both the logical size and the scale factors, so it can map
			// logical drawing onto the larger view.
			canvasImpl.setScale(w != 1 || h != 1, this.scale_x, this.scale_y, width, height);
			canvasImpl.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
			layout.addView(canvasImpl);
			screenImpl.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
			layout.addView(screenImpl);
			// The UI layer starts hidden, which leaves only the canvas visible.
			screenImpl.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			// A failure is only printed, and any fields assigned before it stay in place.
			e.printStackTrace();
		}
	}
}
