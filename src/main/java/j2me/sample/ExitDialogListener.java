/*
 * Click listener for the missing-storage dialog: pressing its button finishes the activity and
 * then kills the whole process at once.
 */
package j2me.sample;

import android.content.DialogInterface;

final class ExitDialogListener implements android.content.DialogInterface.OnClickListener
{
	final J2MESampleActivity activity;

	ExitDialogListener(J2MESampleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
