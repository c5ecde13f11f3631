/*
 * Animates the progress view through messages: what 0 updates the bar from elapsed time and
 * reposts itself, and what 1 ends progress and notifies any listener.
 */
package j2me.sample;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ProgressHandler extends Handler {
	final ProgressAdView view;

	ProgressHandler(ProgressAdView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			long time = System.currentTimeMillis() - view.mStartTimeMillis;
			// For example, 1500 ms elapsed of a 3000 ms minimum gives 50; at 100 or more, message
			// 1 follows after 300 ms.
			int value = (int) (time / (float) view.mMinTimeMillis * 100);
			view.mProgress.setProgress(value);
			if (value >= 100) {
				view.mHandler.sendEmptyMessageDelayed(1, 300);
			} else {
				view.mHandler.sendEmptyMessageDelayed(0, 100);
			}
			break;
		}
		case 1: {// 进度完成，可以进入游戏了
			view.mProgress.setVisibility(View.INVISIBLE);
			view.mStatus.setText("TOUCH THE SCREEN TO CONTINUE");
			view.progressing = false;
			if (view.mProgressListener != null) {
				view.mProgressListener.onProgressOver();
			}
		}
			break;
		default:
			break;
		}
	}
}
