package quavonia.net.sft;

/**
 * The constructors are package-private, so only code in quavonia.net.sft creates this exception.
 */
public class SftClientException extends Exception {
	SftClientException() {
		super();
	}
	SftClientException(String message) {
		super(message);
	}
}
