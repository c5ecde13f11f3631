/*
 * Handles clicks on a three-option dialog. Option 0 builds a plain-text ACTION_SEND email and
 * opens a chooser; the email carries the device model, product, OS release, CPU architecture, app
 * label and version code. Option 1 dismisses the dialog. Option 2 dismisses it, finishes the
 * activity and kills the process.
 */
package j2me.sample;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.widget.Toast;

final class FeedbackDialogListener implements DialogInterface.OnClickListener {
	final J2MESampleActivity activity;

	FeedbackDialogListener(J2MESampleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:// 发送反馈邮件
			try {
				// The version code is read from the app's own PackageInfo, and flags 0 asks for no
				// extra data.
				int versionCode = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0).versionCode;
				String appName = activity.getApplicationInfo().loadLabel(
						activity.getPackageManager()).toString();
				String[] mailto = { "contact@mail.example" };
				Intent sendIntent = new Intent();
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "feedback");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n"
						+ "===================\n Send from :" + "\n"
						+ Build.MODEL + "\n" + Build.PRODUCT + "\n"
						+ Build.VERSION.RELEASE
						+ System.getProperty("os.arch") + "\n" + "App name : "
						+ appName + "\n" + "Software ver : " + versionCode
						+ "\n"
						+ "(Above info can help us improve this game easily , please delete it if you don't want to share them.)");
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
				activity.startActivity(Intent.createChooser(sendIntent,
						"Sending..."));
			} catch (Exception e) {
				// Any failure while reading package info or starting the chooser lands here, so
				// the user only sees a short toast.
				Toast.makeText(activity, "Mail send failed.", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 1:// 取消
			dialog.dismiss();
			break;
		case 2:// 退出
			dialog.dismiss();
			activity.finish();
			Process.killProcess(Process.myPid());
			break;
		default:
			break;
		}
	}
}
