/*
 * Ends the app by finishing the activity and killing its own process when the debug flag is set;
 * otherwise it reshows the exit ad view.
 */
package j2me.sample;

import android.os.Process;

final class ExitRunnable implements Runnable {
	final J2MESampleActivity activity;

	ExitRunnable(J2MESampleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (J2MESampleActivity.DEBUG_FEEDBACK) {// debug，则直接退出
			activity.finish();
			Process.killProcess(Process.myPid());
		} else {// 否则显示退出广告
			activity.mExitAdView.forceClose();// 取消掉前一个广告
			activity.showExitAdView();
		}
	}
}
