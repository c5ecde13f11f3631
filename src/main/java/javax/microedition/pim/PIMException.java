package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException() {
	}

	public PIMException(String message) {
		super(message);
	}
}
