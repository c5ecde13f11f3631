package j2me.sample;

public interface ExitAdView$ButtonListener {
	public void onResumeClicked();

	public void onExitClicked();
}
