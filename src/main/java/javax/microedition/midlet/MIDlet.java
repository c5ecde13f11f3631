/*
 * The VM drives the life cycle through the final startApp_VM, pauseApp_VM and destroyApp_VM
 * wrappers around the app's protected hooks. notifyDestroyed exits the VM, and getAppProperty
 * reads properties from the VM.
 */
package javax.microedition.midlet;

import com.selnorex.vm.VM;

/**
 * MIDP MIDlet; the VM drives its life cycle through the *_VM hooks.
 */
public abstract class MIDlet {

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional)
			throws MIDletStateChangeException;

	public final String getAppProperty(String key) {
		return VM.getAppProperty(key);
	}

	public final void notifyDestroyed() {
		VM.exit();
	}

	public final void startApp_VM() throws MIDletStateChangeException {
		startApp();
	}

	public final void pauseApp_VM() {
		pauseApp();
	}

	public final void destroyApp_VM() throws MIDletStateChangeException {
		// The VM always destroys the app unconditionally.
		destroyApp(true);
	}
}
