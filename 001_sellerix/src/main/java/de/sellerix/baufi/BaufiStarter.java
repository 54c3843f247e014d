/*
 * Plain entry point that starts the JavaFX application class BaufiMain.
 */
package de.sellerix.baufi;

import javafx.application.Application;

public class BaufiStarter {
    public static void main(String[] args) {
        // Command-line arguments are not forwarded; the application always receives none.
        Application.launch(BaufiMain.class, new String[0]);
    }
}
