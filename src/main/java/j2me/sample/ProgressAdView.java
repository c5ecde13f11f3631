/*
 * Full-screen black loading overlay that holds a rectangular ad slot, a status text and a progress
 * bar, all inflated from a layout. startProgress stores a randomly shifted time window and the
 * start time, then schedules the first step message on a ProgressHandler, which was built with
 * this view. The ad listener and the click listener also receive this view.
 */
package j2me.sample;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.tools.ad.AdLayout;

public class ProgressAdView extends LinearLayout {

	protected AdLayout mAdvBanner;
	protected com.google.ads.AdView mAdvView;
	TextView mStatus;
	ProgressBar mProgress;
	ProgressListener mProgressListener;

	long mMinTimeMillis;
	private long mMaxTimeMillis;

	long mStartTimeMillis;

	private final int PROGRESS_STEP = 0;
	private final int PROGRESS_OVER = 1;
	boolean progressing = false;

	Handler mHandler = new ProgressHandler(this);

	public void setProgressListener(ProgressListener l) {
		mProgressListener = l;
	}

	public void startProgress(long minTime, long maxTime) {
		progressing = true;
		// jitter lies in [-2000, 2000) ms and is added to both bounds, so the window moves but
		// keeps its width. For example, 3000 and 8000 with a jitter of -1500 become 1500 and 6500.
		long jitter = (long) (Math.random() * 4000) - 2000;
		mMinTimeMillis = minTime + jitter;
		mMaxTimeMillis = maxTime + jitter;

		mStartTimeMillis = System.currentTimeMillis();
		mProgress.setVisibility(View.VISIBLE);
		mStatus.setText("Loading ...");
		// PROGRESS_STEP is 0; the first step arrives about 100 ms later.
		mHandler.sendEmptyMessageDelayed(PROGRESS_STEP, 100);
	}

	public ProgressAdView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.BLACK);
		setGravity(Gravity.CENTER);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with a null parent drops the root layout parameters from the XML; addView
		// below applies default ones.
		View v = inflater.inflate(R.layout.progressad_layout, null);

		FrameLayout f = (FrameLayout) v.findViewById(R.id.enterview_ad);
		// The cast requires this view to be created with an Activity context.
		mAdvBanner = new AdLayout((Activity) getContext(), AdLayout.AdSize.Rect,
				"enterad", AdLayout.CloseType.None);

		mAdvBanner.setAdEventListener(new ProgressAdEventListener(this));
		f.addView(mAdvBanner, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));

		mStatus = (TextView) v.findViewById(R.id.enterview_ad_status);
		mStatus.setText("Loading ...");

		mProgress = (ProgressBar) v.findViewById(R.id.enterview_ad_progress);
		addView(v);

		setOnClickListener(new ProgressClickListener(this));
	}

	public interface ProgressListener {
		public void onProgressOver();
	}

}
