package j2me.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.selnorex.vm.VM;
import com.selnorex.vm.VMTestRunner;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.FileServer;

@RunWith(VMTestRunner.class)
public class J2MESampleActivityTest {
	private ActivityController<J2MESampleActivity> controller;
	private J2MESampleActivity activity;

	@Before
	public void setUp() throws Exception {
		// The server starts only once and treats a taken port as already running, so every setUp
		// can call it.
		FileServer.start();
		new File("/sdcard").mkdirs();
		// awaitConfig waits for haloAdCount to leave 0, so the count must be 0 before each start.
		GameConfig.haloAdCount = 0;
		GameConfig.mHaloAds = null;
		J2MESampleActivity.DEBUG_FEEDBACK = false;
		MobclickAgent.events.clear();
	}

	@After
	public void tearDown() {
		J2MESampleActivity.DEBUG_FEEDBACK = false;
		// noStorageShowsDialogWhoseOkFinishes points external storage at a missing path; this sets
		// it back to the temp folder for the tests that follow.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir")));
	}

	private J2MESampleActivity start() {
		controller = Robolectric.buildActivity(J2MESampleActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	private static void idle(long ms) throws InterruptedException {
		// Each step sleeps 5 ms of real time so background threads can progress, then advances the
		// main looper clock by 50 ms. ms is taken in 50 ms steps, rounded up, so idle(100) runs
		// two steps and idle(120) runs three.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private void back() {
		// Only the release of Back is sent; no ACTION_DOWN comes before it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Waits for the background game-config fetch to fill the list. */
	private static void awaitConfig() throws InterruptedException {
		// Polls for at most 200 x 50 ms, about 10 s, and does not fail on timeout; the idle(100)
		// that follows runs what the fetch posted to the main thread.
		for (int i = 0; i < 200 && GameConfig.haloAdCount == 0; i++)
			Thread.sleep(50);
		idle(100);
	}

	/** A start counts the run, builds the VM screen and shows the loading overlay. */
	@Test
	public void startCountsRunAndShowsLoadingOverlay() throws Exception {
		start();
		// The run counter is read from the preferences named by GameConfig.gamename. It can be
		// above 1 if earlier runs left a value, so the newuser event is expected only when this is
		// the first run.
		int runs = activity.getSharedPreferences(GameConfig.gamename, 0).getInt("runcount", 0);
		assertTrue(runs >= 1);
		assertEquals(runs == 1, MobclickAgent.events.contains("newuser:j2me.sample.tim"));
		assertTrue(activity.mFrame.indexOfChild(VM.getView()) >= 0);
		assertEquals("GameCanvas", VM.getDisplay().getCurrent().getClass().getName());
		assertEquals(View.VISIBLE, activity.mEnterAdView.getVisibility());
		assertEquals(View.GONE, activity.mExitAdView.getVisibility());
		awaitConfig();
		// The served config gives a count of 3.
		assertEquals(3, GameConfig.haloAdCount);
	}

	/** Without external storage a dialog says so, and its Ok finishes the activity. */
	@Test
	public void noStorageShowsDialogWhoseOkFinishes() {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no/such/sdcard"));
		start();
		// The latest dialog is the one start() raised about the missing storage.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("SDCARD NOT FOUND", shadowOf(dialog).getTitle().toString());
		// No exit overlay is built when storage is missing.
		assertNull(activity.mExitAdView);
		controller.pause();                              // no overlays to show
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// This Back comes after finishing, while mExitAdView is null, and the test expects it to
		// pass without an exception.
		back();
	}

	/** Thumbnails: a size that scaling keeps stays drawable; one it shrinks to nothing gives no image. */
	@Test
	public void tinyThumbnailsScaleSafely() throws Exception {
		String tiny = "/sdcard/tim/tiny.png";             // 1 x 1
		new File(tiny).getParentFile().mkdirs();
		GameConfig.mDpi = 160;                           // 1 * 160 / 240 is 0
		// A result scaled to zero size gives null instead of a bitmap.
		assertNull(AsyncImageLoader.loadImageFromUrlAndSaveAsLocalFile("http://thumbs.example/suggest/tiny.png", tiny));
		// Clearing the cache makes the next load read the file at tiny again, instead of reusing
		// the first result.
		AsyncImageLoader.clearCache();
		GameConfig.mDpi = 320;                           // 1 * 320 / 240 is still 1
		// At 320 dpi the size stays 1, so a drawable comes back whose bitmap has not been
		// recycled.
		BitmapDrawable kept = (BitmapDrawable) AsyncImageLoader.loadDrawable(tiny, "", "tiny", null);
		assertFalse(kept.getBitmap().isRecycled());
	}

	/** Progress, then the touch prompt; Back does nothing meanwhile; a touch hides it. */
	@Test
	public void loadingOverlayWaitsThenHidesOnTouch() throws Exception {
		start();
		ProgressAdView overlay = activity.mEnterAdView;
		// Neither a click nor Back while progress is showing may hide the overlay.
		overlay.performClick();
		back();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, activity.mExitAdView.getVisibility());
		// Moving the start time 13 s back makes the overlay act as if 13 s of loading had passed,
		// so it switches to the touch prompt once the looper runs.
		overlay.mStartTimeMillis -= 13000;
		// 500 ms, in ten steps, lets the overlay's posted updates run.
		idle(500);
		assertEquals("TOUCH THE SCREEN TO CONTINUE", overlay.mStatus.getText().toString());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	/** Records the lifecycle calls and the keys that reach its canvas. */
	static class RecordingMIDlet extends MIDlet {
		/**
		 * One space-separated log of lifecycle calls and key codes, compared as a whole string.
		 */
		final StringBuilder log = new StringBuilder();

		protected void startApp() {
			log.append("start ");
		}

		protected void pauseApp() {
			log.append("pause ");
		}

		protected void destroyApp(boolean unconditional) {
			log.append("destroy ");
		}

		RecordingMIDlet show() {
			// Loads this MIDlet into the running VM, then makes current a canvas whose only
			// behaviour is recording keyPressed.
			VM.loadApp(this);
			Display.getDisplay(this).setCurrent(new Canvas() {
				protected void paint(Graphics g) {
				}

				protected void keyPressed(int keyCode) {
					log.append("key").append(keyCode).append(' ');
				}
			});
			return this;
		}
	}

	/** Back or onPause pause the VM under the exit overlay; Back or Resume go on, Exit ends. */
	@Test
	public void backShowsExitOverlayAndResumeOrExit() throws Exception {
		start();
		RecordingMIDlet midlet = new RecordingMIDlet().show();
		// The enter overlay is hidden by hand so that Back reaches the exit overlay instead of
		// being ignored while loading.
		activity.mEnterAdView.setVisibility(View.GONE);
		back();
		assertEquals(View.VISIBLE, activity.mExitAdView.getVisibility());
		back();
		assertEquals(View.GONE, activity.mExitAdView.getVisibility());
		// The first Back paused the MIDlet; the second resumed it, and the canvas then received
		// key -7.
		assertEquals("pause start key-7 ", midlet.log.toString());
		// Pausing and resuming the activity brings the exit overlay back, and the MIDlet is paused
		// again.
		controller.pause().resume();
		assertEquals(View.VISIBLE, activity.mExitAdView.getVisibility());
		activity.mExitAdView.btn_resume.performClick();
		assertEquals(View.GONE, activity.mExitAdView.getVisibility());
		// Resume repeats the same three entries: pause from onPause, then start and key -7.
		assertEquals("pause start key-7 pause start key-7 ", midlet.log.toString());
		back();
		activity.mExitAdView.btn_exit.performClick();
		assertTrue(activity.isFinishing());
	}

	/** The config adds the banner, drops this package, fetches thumbnails and lists them. */
	@Test
	public void gameConfigFillsExitListAndThumbnailOpensContent() throws Exception {
		// Deleting the thumbnail file and clearing the memory cache forces a fresh fetch, so the
		// wait below proves the file was written.
		new File("/sdcard/tim/com.example.puzzle.png").delete();
		AsyncImageLoader.clearCache();
		start();
		awaitConfig();
		assertNotNull(activity.topAdBanner);
		// The served config counts 3 entries, but only 2 remain in mHaloAds once this package's
		// own entry is dropped.
		assertEquals(2, GameConfig.mHaloAds.length);
		assertEquals("com.example.puzzle", GameConfig.mHaloAds[0].pkgname);
		assertEquals("http://thumbs.example/suggest/puzzle.png", GameConfig.mHaloAds[0].thumbUrl);
		assertEquals(1, GameConfig.mHaloAds[1].type);
		File thumb = new File("/sdcard/tim/com.example.puzzle.png");
		// Waits up to 100 x 50 ms, about 5 s, for the thumbnail file to have content.
		for (int i = 0; i < 100 && thumb.length() == 0; i++)
			Thread.sleep(50);
		assertTrue(thumb.length() > 0);

		activity.mEnterAdView.setVisibility(View.GONE);
		back();
		ListView list = (ListView) activity.mExitAdView.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Builds the first row straight from the adapter to check its image and its click.
		HaloAdView item = (HaloAdView) list.getAdapter().getView(0, null, list);
		assertNotNull(item.mFreeZAdImage.getDrawable());
		item.mFreeZAdImage.performClick();
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		// The click opens the entry's page and records a click_haload analytics event labelled
		// with its package.
		assertEquals("http://thumbs.example/suggest/puzzle.html", intent.getDataString());
		assertTrue(MobclickAgent.events.contains("click_haload:com.example.puzzle"));
	}

	/** Without a config: the exit overlay shows the one ad instead of the list. */
	@Test
	public void noConfigShowsOneAd() throws Exception {
		start();
		awaitConfig();
		// Clearing the count after the config arrived makes the exit overlay take its no-config
		// path.
		GameConfig.haloAdCount = 0;
		activity.mEnterAdView.setVisibility(View.GONE);
		back();
		assertEquals(View.GONE, activity.mExitAdView.findViewById(R.id.list).getVisibility());
		assertEquals(View.VISIBLE, activity.mExitAdView.mAdvBanner.getVisibility());
	}

	/** The MIDlet ending shows the exit overlay closed: no Resume, the two texts. */
	@Test
	public void midletEndShowsClosedExitOverlay() throws Exception {
		start();
		RecordingMIDlet midlet = new RecordingMIDlet().show();
		// VM.exit calls destroyApp at once; the overlay change is posted, hence the idle before
		// the checks.
		VM.exit();
		assertEquals("destroy ", midlet.log.toString());
		shadowOf(Looper.getMainLooper()).idle();
		ExitAdView exit = activity.mExitAdView;
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals(View.GONE, exit.btn_resume.getVisibility());
		assertEquals(activity.getString(R.string.back_to_game), exit.mStatus.getText().toString());
		assertEquals(activity.getString(R.string.backpress_exit), exit.mText2.getText().toString());
		activity.mEnterAdView.setVisibility(View.GONE);
		// After the MIDlet has ended, Back leaves the exit overlay shown instead of toggling it.
		back();
		assertEquals(View.VISIBLE, exit.getVisibility());
	}

	/** With DEBUG_FEEDBACK, Back opens the feedback menu: mail chooser, cancel, exit. */
	@Test
	public void feedbackMenuSendsMailCancelsOrExits() throws Exception {
		start();
		activity.mEnterAdView.setVisibility(View.GONE);
		// Set after start() so that only Back's behaviour changes; tearDown turns it off again.
		J2MESampleActivity.DEBUG_FEEDBACK = true;
		back();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		// A new listener on the same activity is driven directly with the item indexes 0, 1 and 2.
		FeedbackDialogListener listener = new FeedbackDialogListener(activity);
		// Item 0 starts an ACTION_CHOOSER intent for sending mail.
		listener.onClick(dialog, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Item 1 cancels and leaves the activity running; item 2 finishes it.
		listener.onClick(dialog, 1);
		assertFalse(activity.isFinishing());
		listener.onClick(dialog, 2);
		assertTrue(activity.isFinishing());
	}
}
