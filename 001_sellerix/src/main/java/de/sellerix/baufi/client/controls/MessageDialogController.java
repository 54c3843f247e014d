package de.sellerix.baufi.client.controls;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

/**
 * Controller set by MessageDialog.fxml; it only exposes the OK button to the dialog that owns it.
 */
public class MessageDialogController implements Initializable {
    
    @FXML //  fx:id="btnOk"
    private Button btnOk; // Value injected by FXMLLoader
    
    @FXML //  fx:id="mainPanel"
    private BorderPane mainPanel; // Value injected by FXMLLoader
    
    @Override // This method is called by the FXMLLoader when initialization is complete
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
        // These checks run only when assertions are enabled with -ea; otherwise a missing fx:id
        // shows up later as a null.
        assert btnOk != null : "fx:id=\"btnOk\" was not injected: check your FXML file 'MessageDialog.fxml'.";
        assert mainPanel != null : "fx:id=\"mainPanel\" was not injected: check your FXML file 'MessageDialog.fxml'.";
        
    }

    public Button getBtnOk() {
        return btnOk;
    }
    
}
