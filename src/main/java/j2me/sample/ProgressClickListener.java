/*
 * Hides the progress ad view on click, but only once its progressing flag is false.
 */
package j2me.sample;

import android.view.View;

final class ProgressClickListener implements View.OnClickListener {
	final ProgressAdView view;

	ProgressClickListener(ProgressAdView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		if (!view.progressing) {
			view.setVisibility(View.GONE);
		}
	}
}
