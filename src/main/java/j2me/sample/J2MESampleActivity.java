/*
 * Hosts a J2ME game in the VM library inside a FrameLayout that stacks, in this order, the VM
 * view, an optional top banner, an optional loading overlay and the exit overlay. onCreate builds
 * all of this only when external storage exists and is writable; otherwise it shows a dialog that
 * ends the process. After the VM starts, a ServerFetchTask thread calls fetchJson to read a remote
 * config, which can replace the global ad list and ask the main-thread handler to add a top
 * banner, and then calls fetchThumb for each suggested game.
 */
package j2me.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.lorriria.tools.ad.AdLayout;
import com.umeng.analytics.MobclickAgent;
import com.selnorex.vm.VM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class J2MESampleActivity extends Activity implements ExitAdView.ButtonListener {
	static {
		// Loads the native library when the class is first loaded, before the native methods below
		// can be used.
		System.loadLibrary("halo");
	}
	protected FrameLayout mFrame;
	protected ProgressAdView mEnterAdView;
	protected ExitAdView mExitAdView;

	protected com.google.ads.AdView mAdvView;
	protected AdLayout topAdBanner;
	/**
	 * Message code for TopBannerHandler; it must stay 0 because that handler switches on the
	 * literal 0.
	 */
	protected final int ADDTOPBANNER = 0x00;
	/**
	 * Created with the activity on the main thread, so fetchJson can use it from its worker thread
	 * to get the banner added on the main thread.
	 */
	protected Handler mHandler = new TopBannerHandler(this);
	
	private SharedPreferences sPref;
	private SharedPreferences.Editor prefEdit;
	private int mRunCount = 0;

	/**
	 * Touches views, so it must run on the main thread. Index 1 puts the banner just above the VM
	 * view and below the overlays added later in onCreate.
	 */
	final void addTopBanner() {
		topAdBanner = new AdLayout(this, AdLayout.AdSize.Banner, "topbanner",
				AdLayout.CloseType.OuterRight);
		topAdBanner.setAdEventListener(new TopBannerAdListener(this));
		mFrame.addView(topAdBanner, 1, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	private final String SDCARD = Environment.getExternalStorageDirectory()
			.getPath();

	/**
	 * Leaves path as a directory, deleting a plain file that stands in its way first. Only the
	 * last level is created, so mkdir quietly fails when a parent is missing.
	 */
	private static void ensurePath(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (!file.isDirectory()) {
				file.delete();
				file.mkdir();
			}
		} else {
			file.mkdir();
		}
	}

	public static final String SUGGESTGAME_ROOT = "http://thumbs.example/suggest/";
	public static final String WEB_SERVICE_PKG_INFO = "http://config.example/client/1/config";
	public static final String EX_PREFIX = "halogames.";

	/**
	 * Runs on the worker thread. It builds the config URL from the package name and version code,
	 * adds the current time as a query string so no two requests are the same, and reads the
	 * "version" object. Any failure outside the inner handlers ends the method quietly, and
	 * mHaloAds keeps its old value unless the final copy has already run.
	 */
	final void fetchJson() {
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			String url = WEB_SERVICE_PKG_INFO + "/" + EX_PREFIX + getPackageName()
					+ "/" + packageInfo.versionCode + "/";

			HttpResponse response = NetworkApis
					.get(url + "?" + System.currentTimeMillis());
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				final String retstr = EntityUtils
						.toString(response.getEntity());
				// Releases the connection once the body has been read into retstr.
				response.getEntity().consumeContent();

				final JSONObject config = new JSONObject(retstr)
						.getJSONObject("version");
				
				try {
					// A missing or false topad flag changes nothing. The banner is requested only
					// when none was added at startup, and the request goes through the handler
					// because this code is not on the main thread.
					if(config.getBoolean("topad")){
						if(!GameConfig.TOPADBANNER){
							mHandler.sendEmptyMessage(ADDTOPBANNER);
						}	
					}						
				} catch (Exception e) {
					
				}
				
				try {
					// A missing adcount becomes 0, which skips the whole ad list update.
					GameConfig.haloAdCount = config.getInt("adcount");
				} catch (Exception e) {
					GameConfig.haloAdCount = 0;
				}
				if(GameConfig.haloAdCount != 0){
					final HaloAd[] ads = new HaloAd[GameConfig.haloAdCount];
					// keptCount ends up as haloAdCount minus the number of entries whose package
					// name matches this app.
					int keptCount = 0;
					for (int i = 0; i < GameConfig.haloAdCount; ++i) {
						ads[i] = new HaloAd();
						++keptCount;
						// If ad_type_i is missing, the entry falls back to FREEZMOB and its other
						// keys are never read.
						try {
							ads[i].type = config.getInt("ad_type_"
									+ String.valueOf(i));
							try {
								ads[i].thumbUrl = SUGGESTGAME_ROOT
										+ config.getString("ad_thumb_"
												+ String.valueOf(i)) + ".png";
							} catch (Exception e) {
								ads[i].thumbUrl = SUGGESTGAME_ROOT
										+ "default.png";
							}
							try {
								ads[i].contentUrl = config.getString("ad_content_"
										+ String.valueOf(i));
							} catch (Exception e) {

							}
							try {
								ads[i].pkgname = config.getString("ad_pkgname_"
										+ String.valueOf(i));
								// Uses contains rather than equals, so any package name that holds
								// this one as a substring also counts as this app.
								if (ads[i].pkgname.contains(getPackageName())) {
									ads[i].selfpkg = true;
									--keptCount;
								}
							} catch (Exception e) {
								ads[i].pkgname = "";
							}					

						} catch (Exception e) {
							ads[i].type = HaloAd.FREEZMOB;
						}
					}
					// If every entry names this app, keptCount is 0 and the old list is kept. For
					// example, adcount 3 with only entry 1 naming this package gives a two-element
					// list holding entries 0 and 2, in that order.
					if(keptCount != 0){
						GameConfig.mHaloAds = new HaloAd[keptCount];
						int keptIndex = 0;
						for (int i = 0; i < ads.length; ++i) {
							if(!ads[i].selfpkg){
								GameConfig.mHaloAds[keptIndex] = ads[i];
								++keptIndex;
							}
						}
					}
				}			
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps network access off the main thread; results reach the UI only through mHandler.
	 */
	private void fetchServer() {
		new Thread(new ServerFetchTask(this)).start();
	}

	/**
	 * The thumbnail is saved in a per-game folder and named after the ad's package. The canonical
	 * path check rejects names such as ones containing ../ that would lead outside that folder.
	 */
	final void fetchThumb(HaloAd ad) {
		String thumbdir = "/sdcard/" + GameConfig.gamename + "/";
		String thumbpath = thumbdir + ad.pkgname + ".png";
		if (!isInsideDir(thumbdir, thumbpath))
			return;
		ensurePath(thumbdir);
		AsyncImageLoader.downloadThumb(thumbpath, ad.thumbUrl);
	}

	/**
	 * Compares canonical paths, so symlinks and dot segments are resolved first. The added
	 * separator stops a sibling such as /sdcard/game2 from matching /sdcard/game, and the
	 * directory itself does not count as inside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Needs sPref and prefEdit set first. It increments and stores the launch count, and only the
	 * first launch logs a new-user event.
	 */
	private void getRunCount() {
		mRunCount = sPref.getInt("runcount", 0);
		++mRunCount;
		prefEdit.putInt("runcount", mRunCount);
		prefEdit.commit();
		if (mRunCount == 1)
			MobclickAgent.onEvent(this, "newuser", getPackageName());
	}

	private native void haloOnAppResume();

	private native void haloOnAppStart();

	/**
	 * Outside feedback mode this resumes the VM and hides the overlay. With EXTRABACKKEY set, it
	 * also sends a press and a release of the R key, with null events, to the game canvas.
	 */
	private void hideExitAdView() {
		if (!DEBUG_FEEDBACK) {
			VM.onResume();

			mExitAdView.setVisibility(View.GONE);
		}
		if (GameConfig.EXTRABACKKEY) {
			int keyCode = KeyEvent.KEYCODE_R;
			VM.getScreenManager().getCanvasImpl()
					.onKeyDown(keyCode, null);
			VM.getScreenManager().getCanvasImpl().onKeyUp(keyCode, null);
		}
	}

	private void initGameConfig() {
		// Gives the ad list a single FREEZMOB entry until fetchJson replaces it.
		GameConfig.mHaloAds = new HaloAd[1];
		GameConfig.mHaloAds[0] = new HaloAd();
		GameConfig.mHaloAds[0].type = HaloAd.FREEZMOB;
	}

	/**
	 * Joins the asset parts filename00, filename01, and so on into dir/filename.z, stopping at the
	 * first part that cannot be read. It does nothing if the output file already exists, so an
	 * incomplete file from an earlier run is kept as it is.
	 */
	private static void releaseResPackage(Context context, String dir,
			String filename) {

		if (!new File(dir).exists())
			ensurePath(dir);

		String filePath = dir + "/" + filename + ".z";
		File file = new File(filePath);
		if (!file.exists())
			try {
				FileOutputStream out = new FileOutputStream(file);
				int i = 0;
				byte[] buf = new byte[1024 * 4];
				while (true) {
					// %02d pads to two digits, so part 7 is read as filename07; from 100 on the
					// name simply grows to three digits.
					String name = filename + String.format("%02d", i);
					try {
						InputStream in = context.getAssets().open(name);
						int l = -1;
						while ((l = in.read(buf)) != -1)
							out.write(buf, 0, l);
						out.flush();
						in.close();
						i++;
					} catch (final IOException e) {
						out.close();
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static boolean DEBUG = false;
	public static boolean DEBUG_RGB = false;
	public static boolean DEBUG_REG = false;
	public static boolean DEBUG_FPS = false;
	public static boolean DEBUG_FEEDBACK = false;
	public static Context mContext;

	public static String replaceDisplayString(String text) {
		return text;
	}

	/**
	 * In feedback mode this shows a list dialog instead. Otherwise it pauses the VM before filling
	 * in and showing the exit overlay.
	 */
	final void showExitAdView() {
		if (DEBUG_FEEDBACK) {
			new AlertDialog.Builder(this)
					.setIcon(getResources().getDrawable(R.drawable.icon))
					.setItems(
							R.array.feedback_options,
							new FeedbackDialogListener(this))
					.create().show();
		} else {
			VM.onPause();
			mExitAdView.setContent();
			mExitAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Without the sd card there are no overlays, and Back works as usual.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK && mExitAdView != null) {

			// While the loading overlay is visible, Back is consumed, so the loading screen cannot
			// be skipped.
			if (GameConfig.PROGRESSADBANNER) {
				if (mEnterAdView.getVisibility() == View.VISIBLE) {
					return true;
				}
			} 

			// Back toggles the exit overlay, but with forceClose set the overlay stays up and Back
			// is still consumed. Only the key release is handled here; the key press goes on to
			// super.
			if (mExitAdView.getVisibility() != View.VISIBLE) {
				showExitAdView();
				return true;
			} else if (!mExitAdView.forceClose) {
				hideExitAdView();
				return true;
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File sdcard = new File(SDCARD);
		// Everything, including the VM, is set up only when external storage is writable.
		// Otherwise mExitAdView stays null, which dispatchKeyEvent and onPause check.
		if (sdcard.exists() && sdcard.canWrite()) {

			sPref = getSharedPreferences(GameConfig.gamename,
					android.content.Context.MODE_PRIVATE);
			prefEdit = sPref.edit();

			getRunCount();

			mContext = this;

			// VM cache and RMS data go under the external cache directory, or under the internal
			// one when that is unavailable.
			File appPath = getExternalCacheDir();
			if (appPath == null) {
				appPath = getCacheDir();
			}

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			GameConfig.mDpi = displayMetrics.densityDpi;
			float VMScreenWidth = GameConfig.gameWidth;
			float VMScreenHeight = GameConfig.gameHeight;
			// The game's fixed resolution is stretched to the screen separately on each axis; for
			// example, a 240-pixel-wide game on a 720-pixel-wide screen gets a scaleX of 3.0.
			float scaleX = displayMetrics.widthPixels / VMScreenWidth;
			float scaleY = displayMetrics.heightPixels / VMScreenHeight;

			FrameLayout frame = new FrameLayout(this);
			mFrame = frame;

			// The VM is initialised before its view is added; loadApp and onStart come only after
			// the paths and properties below are set.
			VM.init(this, (int) VMScreenWidth, (int) VMScreenHeight, scaleX,
					scaleY);
			frame.addView(VM.getView(), new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.TOP));

			// The order of children sets the stacking: each view added later draws above the ones
			// before it.
			if (GameConfig.TOPADBANNER) {
				topAdBanner = new AdLayout(this, AdLayout.AdSize.Banner, "topbanner",
						AdLayout.CloseType.InnerRight);
				topAdBanner
						.setAdEventListener(new StartupBannerAdListener(this));
				frame.addView(topAdBanner, new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL | Gravity.TOP));
			}

			if (GameConfig.PROGRESSADBANNER) {
				// progress bar
				mEnterAdView = new ProgressAdView(this);
				frame.addView(mEnterAdView, new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
						Gravity.CENTER));

				// While this overlay is visible, Back is blocked and onPause does not show the
				// exit overlay.
				mEnterAdView.startProgress(GameConfig.PROGRESS_MIN_TIMEMILLIS,
						GameConfig.PROGRESS_MAX_TIMEMILLIS);
			} 

			// ad banner view
			mExitAdView = new ExitAdView(this);
			mExitAdView.setButtonListener(this);
			mExitAdView.setVisibility(View.GONE);

			frame.addView(mExitAdView, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					Gravity.CENTER));

			setContentView(frame);

			VM.setMediaCachePath(appPath.getAbsolutePath() + "/cache/");
			VM.setRmsPath(appPath.getAbsolutePath() + "/rms/");

			System.setProperty("microedition.locale", "en");

			// Manifest-style properties handed to the VM before the game is loaded.
			VM.setProperty("Manifest-Version","1.0");
			VM.setProperty("MIDlet-Name","TNA iMPACT! by Namco");
			VM.setProperty("MIDlet-Version","1.0.0");			
			VM.setProperty("MIDlet-Vendor","Electronic Arts");			
			VM.setProperty("MicroEdition-Profile","MIDP-2.0");
			VM.setProperty("MicroEdition-Configuration","CLDC-1.1");			
			VM.setProperty("MIDlet-Icon","/i.png");			
			VM.setProperty("MIDlet-Data-Size","5000");
			VM.setProperty("MIDlet-Touch-Support","true");
			VM.setProperty("MIDlet-TargetLCD-Width","360");
			VM.setProperty("MIDlet-TargetLCD-Height","640");
			VM.setProperty("Created-By","Metaflow");
			VM.setProperty("Nokia-MIDlet-On-Screen-Keypad","no");			
			VM.setProperty("Nokia-MIDlet-App-Orientation","portrait");
			VM.setProperty("MIDxlet-FullScreen","TRUE");
			VM.loadApp("tnawrestling");
			
			
			VM.onStart();

			// The default ad list is set before the fetch thread starts, so ServerFetchTask finds
			// a non-null list even when the request fails.
			initGameConfig();
			fetchServer();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setTitle("SDCARD NOT FOUND");
			alertDialog.setMessage("Please mount the sd card and try again.");
			alertDialog.setButton("Ok", new ExitDialogListener(this));
			alertDialog.show();
		}
	}

	@Override
	public void onExitClicked() {
		// killProcess ends the process right after finish, without waiting for the normal
		// teardown.
		finish();

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onPause() {
		// Leaving the app pauses the game behind the exit overlay, except while the loading
		// overlay is visible. mEnterAdView is read only when PROGRESSADBANNER is set, which
		// matches the case where onCreate created it.
		if (mExitAdView != null && (!GameConfig.PROGRESSADBANNER || mEnterAdView.getVisibility() != View.VISIBLE)) {
			if (mExitAdView.getVisibility() != View.VISIBLE) {
				showExitAdView();
			}
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		// Outside feedback mode the VM stays paused until the exit overlay is closed.
		if (DEBUG_FEEDBACK) {
			VM.onResume();
		}
		super.onResume();
	}

	@Override
	public void onResumeClicked() {
		hideExitAdView();
	}

	/**
	 * Posts an ExitRunnable to the main-thread handler instead of running it directly, so this can
	 * be called from any thread.
	 */
	public void onVMDestroyed() {
		mHandler.post(new ExitRunnable(this));

	}
}
