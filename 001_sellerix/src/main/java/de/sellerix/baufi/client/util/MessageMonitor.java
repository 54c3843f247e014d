package de.sellerix.baufi.client.util;

/**
 * Monitor für die Anzeige von Message-Texten.
 *
 */
public interface MessageMonitor {

	/**
	 * Eine Meldung, die angezeigt wird.
	 * @param message Message
	 */
	void showMessage(String message);

}
