// Stand-in for the device: drives the activity under Robolectric with typed commands (see below).
package stubs;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selnorex.vm.VM;
import com.selnorex.vm.VMTestRunner;
import com.umeng.analytics.MobclickAgent;

import j2me.sample.J2MESampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device: starts the activity under Robolectric (the host) with the stand-in
 * server, carries out the commands of -Ddevice.commands (one a line: key CODE, touch X Y, back,
 * wait MS, shot FILE.png) and prints what happens. Run by stubs/start; not a test.
 */
@RunWith(VMTestRunner.class)
public class Device {
	private J2MESampleActivity activity;
	private int events;

	@Test
	public void run() throws Exception {
		FileServer.start();
		new File("/sdcard").mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		activity = Robolectric.buildActivity(J2MESampleActivity.class).setup().get();
		report("started");
		for (String line : System.getProperty("device.commands", "").split("\n")) {
			String[] cmd = line.trim().split("\\s+");
			if (cmd[0].equals("wait")) {
				idle(Long.parseLong(cmd[1]));
			} else if (cmd[0].equals("key")) {
				key(Integer.parseInt(cmd[1]));
			} else if (cmd[0].equals("back")) {
				key(KeyEvent.KEYCODE_BACK);
			} else if (cmd[0].equals("touch")) {
				touch(MotionEvent.ACTION_DOWN, cmd);
				touch(MotionEvent.ACTION_UP, cmd);
			} else if (cmd[0].equals("shot")) {
				View root = activity.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new android.graphics.Canvas(bitmap));
				FileOutputStream out = new FileOutputStream(cmd[1]);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} else if (cmd[0].length() > 0) {
				System.out.println("unknown command: " + line);
				continue;
			}
			idle(50);
			report(line.trim());
		}
	}

	/** Lets the game's threads run for real while the main looper's clock follows. */
	private void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** As on a device, a key press leaves touch mode and the first focusable view takes focus. */
	private void key(int code) {
		if (activity.getCurrentFocus() == null)
			activity.getWindow().getDecorView().requestFocus(View.FOCUS_DOWN);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void touch(int action, String[] cmd) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(cmd[1]), Float.parseFloat(cmd[2]), 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private void report(String what) {
		StringBuilder s = new StringBuilder("> " + what + ": ");
		View root = activity.getWindow().getDecorView();
		describe(root, s);
		s.append("\n  displayable: ").append(VM.getDisplay() == null || VM.getDisplay().getCurrent() == null ? "none"
				: VM.getDisplay().getCurrent().getClass().getName());
		android.content.Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			s.append("\n  intent started: ").append(intent);
		for (; events < MobclickAgent.events.size(); events++)
			s.append("\n  analytics: ").append(MobclickAgent.events.get(events));
		if (activity.isFinishing())
			s.append("\n  activity finishing");
		System.out.println(s);
	}

	/** Names the shown views, with their texts. */
	private static void describe(View view, StringBuilder s) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof android.widget.TextView)
			s.append(" [").append(((android.widget.TextView) view).getText()).append("]");
		else if (view.getClass().getName().startsWith("j2me.sample") || view.getClass().getName().startsWith("com."))
			s.append(" ").append(view.getClass().getSimpleName());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				describe(((android.view.ViewGroup) view).getChildAt(i), s);
	}
}
