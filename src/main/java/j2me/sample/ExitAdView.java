/*
 * Exit screen that shows either a list of promoted games or, when none are configured, a single ad
 * banner, together with resume and exit buttons. Button clicks are forwarded to the ButtonListener
 * set by the owner; with no listener set, they are ignored. forceClose switches the screen to a
 * mode with no resume button and with two message lines shown, and it records that mode in a
 * public flag.
 */
package j2me.sample;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriria.tools.ad.AdLayout;

public class ExitAdView extends LinearLayout implements View.OnClickListener {
	private ListView mListView;
	protected AdLayout mAdvBanner;
	protected TextView mStatus;
	protected TextView mText2;
	protected ImageButton btn_resume;
	protected ImageButton btn_exit;

	public boolean forceClose = false;

	/**
	 * Inflates the list layout, puts the banner inside its ad container and wires both buttons to
	 * this view. It then picks the list or the banner through setContent before attaching the
	 * inflated tree. The context must be an Activity, because it is cast to one for the banner.
	 */
	public ExitAdView(Context context) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.ad_full_screen_bg));
		setGravity(Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.list, null);
		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setVerticalScrollBarEnabled(false);
		LinearLayout lt_root = (LinearLayout) view
				.findViewById(R.id.admob_ad_layout);
		mAdvBanner = new AdLayout((Activity) getContext(), AdLayout.AdSize.Rect,
				"enterad", AdLayout.CloseType.None);
		mAdvBanner.setAdEventListener(new ExitAdListener(this));

		// The third argument, 49, is the child's layout weight.
		lt_root.addView(mAdvBanner, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 49));

		mStatus = (TextView) view.findViewById(R.id.text1);
		mText2 = (TextView) view.findViewById(R.id.text2);
		btn_resume = (ImageButton) view.findViewById(R.id.btnResume);
		btn_resume.setOnClickListener(this);
		btn_exit = (ImageButton) view.findViewById(R.id.btnExit);
		btn_exit.setOnClickListener(this);
		setContent();
		this.addView(view);
	}

	/**
	 * Hides resume and shows the two message lines, which leaves exit as the only button, then
	 * sets the public forceClose flag.
	 */
	public void forceClose() {
		btn_resume.setVisibility(GONE);
		mStatus.setText(getResources().getString(R.string.back_to_game));
		mStatus.setVisibility(VISIBLE);
		mText2.setText(getResources().getString(R.string.backpress_exit));
		mText2.setVisibility(VISIBLE);
		forceClose = true;
	}

	/**
	 * Only the two buttons wired in the constructor are handled; a click from any other view does
	 * nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == btn_resume) {
			if (mButtonListener != null) {
				mButtonListener.onResumeClicked();
			}
		} else if (view == btn_exit) {
			if (mButtonListener != null) {
				mButtonListener.onExitClicked();
			}
		}

	}

	private ButtonListener mButtonListener;

	public void setButtonListener(ButtonListener l) {
		mButtonListener = l;
	}

	/**
	 * A non-zero haloAdCount selects the promoted-game list and hides the banner; a count of zero
	 * shows the banner instead.
	 */
	public void setContent() {
		if (GameConfig.haloAdCount != 0) {
			HaloAdAdapter adapter = new HaloAdAdapter(this, (byte) 0);
			mListView.setAdapter(adapter);
			mListView.setVisibility(VISIBLE);
			mAdvBanner.setVisibility(GONE);
		} else {
			mListView.setVisibility(GONE);
			mAdvBanner.setVisibility(VISIBLE);
		}
	}

	public interface ButtonListener {
		public void onResumeClicked();

		public void onExitClicked();
	}
}
