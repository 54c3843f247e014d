/*
 * JavaFX application entry point. init fills the shared BaufiModel singleton with license and
 * locale data before any window exists. start then sets the stage icons and builds the MainGui
 * scene with the application stylesheet. It binds the window title to the application name,
 * version and current file name, and shows the stage. After that it runs the license check against
 * the shown stage and loads the default loan on a separate thread.
 */
package de.sellerix.baufi;

import de.sellerix.baufi.client.controls.MainGui;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.license.LicenseManager;
import de.sellerix.baufi.model.DarlehenFactory;

import javafx.application.Application;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import jfxtras.labs.scene.control.BigDecimalField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaufiMain extends Application {
  private static Log log = LogFactory.getLog(BaufiMain.class);
  private Scene scene;


  public BaufiMain() {
    super();
  }

  public static void main(String[] args) {
    launch(args);
  }

  @Override
  public void init() throws Exception {
    super.init();
    // Set in init, which the JavaFX launcher calls before start, so the property is in place
    // before any Scene is created.
    System.setProperty("javafx.userAgentStylesheetUrl", "caspian");

    log.debug("loading BaufiModel");
    // init runs on the launcher thread before start, so the model's license and locale data exist
    // by the time MainGui is built.
    BaufiModel.getInstance().initLicenseInformation();
    log.debug("BaufiModel loaded "+ BaufiModel.getInstance());

    BaufiModel.getInstance().initLocaleSpecificStuff();
  }

  public void start(Stage primaryStage) {
    // set different icon sizes
    final Image icon32 = new Image("/de/sellerix/baufi/icon-32.png");
    final Image icon64 = new Image("/de/sellerix/baufi/icon-64.png");
    final Image icon128 = new Image("/de/sellerix/baufi/icon-128.png");
    final Image icon256 = new Image("/de/sellerix/baufi/icon-256.png");
    primaryStage.getIcons().addAll(icon32, icon64, icon128, icon256, icon128);


    scene = new Scene(new MainGui());

    new BigDecimalField();

    // add CSS
    scene.getStylesheets().clear();

    // Resolved relative to this class's package; an absent resource makes getResource return null
    // and the chained call throws.
    String path = BaufiMain.class.getResource("baufiStyles.css").toExternalForm();
    scene.getStylesheets().add(path);

    primaryStage.setTitle(BaufiModel.getInstance().getApplicationName() + " - " + BaufiModel.getInstance().getApplicationVersion());

    // concatenate strings for title
    StringExpression title = Bindings.concat(BaufiModel.getInstance().getApplicationName() + " - " + BaufiModel.getInstance().getApplicationVersion() + "   ", BaufiModel.getInstance().filenameProperty());
    primaryStage.titleProperty().bind(title);
    primaryStage.setScene(scene);
    primaryStage.show();

    // check license
    LicenseManager.getInstance().checkLicense(primaryStage);

    // load defaults
    new Thread(new Runnable() {
      public void run() {
        DarlehenFactory.getDefaultDarlehen();
      }
    }).start();
  }
}
