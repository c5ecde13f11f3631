package javax.microedition.media;

import com.selnorex.vm.VM;

import java.io.IOException;
import java.io.InputStream;

/**
 * MMAPI manager; players come from the VM's MediaManager.
 */
public final class Manager {

	public static Player createPlayer(InputStream stream, String type)
			throws IOException, MediaException {
		// The stream and its content type both go to the VM's MediaManager.
		return VM.getMediaManager().getPlayer(stream, type);
	}
}
