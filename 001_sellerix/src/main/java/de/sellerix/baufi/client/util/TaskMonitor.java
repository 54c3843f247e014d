package de.sellerix.baufi.client.util;

import javafx.scene.control.ProgressIndicator;

/**
 * Interface für einen Monitor, der Fortschritte angezeigt.
 *
 */
public interface TaskMonitor extends MessageMonitor{

	/**
	 * Liefert den {@link javafx.scene.control.ProgressIndicator} des Monitors.
	 * @return ProgressIndicator
	 */
	ProgressIndicator getProgressIndicator();
}
