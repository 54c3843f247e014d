package de.sellerix.baufi.client.util;

/**
 * Monitor für die Anzeige von Message-Texten.
 *
 */
public interface MessageMonitor {

	/**
	 * Eine MessageId, die angezeigt wird.
	 * @param message Message
	 */
	void showMessage(String message);

}
