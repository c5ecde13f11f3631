/*
 * The MMAPI player, which moves through the state values below.
 */
package javax.microedition.media;

/**
 * MMAPI player; times are in microseconds.
 */
public interface Player {

	/**
	 * getState returns one of these five values; CLOSED is 0, and the others run in hundreds from
	 * UNREALIZED (100) to STARTED (400).
	 */
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void addPlayerListener(PlayerListener playerListener);

	void close();

	void deallocate();

	String getContentType();

	Control getControl(String controlType);

	Control[] getControls();

	long getDuration();

	long getMediaTime();

	int getState();

	void prefetch() throws MediaException;

	void realize() throws MediaException;

	void removePlayerListener(PlayerListener playerListener);

	void setLoopCount(int count);

	/**
	 * Returns the media time that was actually set.
	 */
	long setMediaTime(long now) throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;
}
