/*
 * Abstract stack-pane base for loan editors, which must implement runOnClose.
 */
package de.sellerix.baufi.client.controls;

import javafx.scene.layout.StackPane;

public abstract class DarlehenEditor extends StackPane {
	
	public abstract void runOnClose(); 
	
}
