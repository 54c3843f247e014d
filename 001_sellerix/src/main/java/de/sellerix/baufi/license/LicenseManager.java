/*
 * Decides and enforces the license state: a stored trial expiry, a stored agreement flag, and
 * serials checked through the business and professional verifiers. checkLicense is the entry
 * point. It asks for agreement first, returns when the model already holds a business or
 * professional license, and otherwise compares the trial expiry with the current time and may show
 * an expiry dialog. Stored values go through the preferences singleton, and the expiry date and
 * license information are pushed into the model singleton.
 */
package de.sellerix.baufi.license;

import de.sellerix.baufi.client.controls.ActivationForm;
import de.sellerix.baufi.client.controls.FadingModalDialog;
import de.sellerix.baufi.client.controls.LicenseAgreementController;
import de.sellerix.baufi.client.controls.MessageDialog;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.PreferencesManager;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseManager {

	private static final int TRIAL_PERIOD_IN_DAYS=20;
	
	private final static Long DAY_IN_MILLIS=86_400_000L;

	private Log log=LogFactory.getLog(LicenseManager.class);

	private LicenseManager() {
	}
	
	private static LicenseManager instance;
	
	/**
	 * Creates the instance on the first call, then recurses once so that the stored instance is
	 * returned.
	 */
	public static LicenseManager getInstance() {
		if (instance != null)
			return instance;
		instance = new LicenseManager();
		return getInstance();
	}
	
	/**
	 * Expired means the current time has reached the expiry instant, and equal times count as
	 * expired. This call may start and store a new trial window through getExpiryDate.
	 */
	boolean hasTrialExpired() {
		long expiryTime = getExpiryDate();
		Date now = new Date();
		if (now.getTime() < expiryTime)
			return false;
		return true;
	}

	/**
	 * Reads the expiry instant, stored as a base-36 string, and decodes it to milliseconds. The
	 * fallback passed to the preferences is the encoding of 0, which decodes back to 0.
	 */
	Long getExpiryDate() {
		String ex = PreferencesManager.getInstance().getExpiryDate(Base36.toBase36(0L));
		Long expiryTime = Base36.toLong(ex);
		if (expiryTime.equals(0L)) {
			// A zero value starts a trial. For example, now plus 20 × 86,400,000 = 1,728,000,000
			// ms gives a point 20 days ahead, which is then moved to 23:59:59 local time on that
			// day; the milliseconds are left as they were.
			expiryTime = new Date().getTime() + DAY_IN_MILLIS * TRIAL_PERIOD_IN_DAYS;
			
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(expiryTime);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			expiryTime=cal.getTimeInMillis();
			
			PreferencesManager.getInstance().setExpiryDate(Base36.toBase36(expiryTime));
		}
		Date expirationDate=new Date(expiryTime);
		log.debug("Trial ends at "+expirationDate);
		BaufiModel.getInstance().setExpirationDate(expirationDate);
		return expiryTime.longValue();
	}

	/**
	 * Only the exact text "yes", as written by agreeToLicense, counts as agreement; any other
	 * value, or null, gives false.
	 */
	boolean isLicenseAgreed() {
		String ex = PreferencesManager.getInstance().getLicenseAgreed();
		if("yes".equals(ex))
			return true;
		return false;
	}

	void agreeToLicense() {
		PreferencesManager.getInstance().setLicenseAgreed("yes");
	}
	
	/**
	 * 
	 * @param serialNumber
	 * @return true if the number is a valid serial for the professional version
	 */
	public boolean isValidSerialForProfessional(String serialNumber) {
		log.debug("Serial number in settings: " + serialNumber);
		if (serialNumber == null || serialNumber.length() == 0)
			return false;
		
		SerialNumber serial = new SerialNumber(serialNumber);
		SerialVerifier sf = new ProSerialVerifier(serial);
		log.debug("serial number for professional version is " + (sf.isValid() ? "valid" : "not valid"));

		return sf.isValid();
	}
	/**
	 * 
	 * @param serialNumber
	 * @return true if the number is a valid serial for the business version
	 */
	public boolean isValidSerialForBusiness(String serialNumber) {
		log.debug("Serial number in settings: " + serialNumber);
		if (serialNumber == null || serialNumber.length() == 0)
			return false;
		
		SerialNumber serial = new SerialNumber(serialNumber);
	
		SerialVerifier sf = new BusinessSerialVerifier(serial);
		log.debug("serial number for business version is " + (sf.isValid() ? "valid" : "not valid"));

		return sf.isValid();
	}
	
	/**
	 * The text must be 25 characters long. Otherwise SerialNumber leaves its parts null, and
	 * unboxing them in toCondensedString throws. The model re-reads its license information after
	 * the condensed form is stored.
	 */
	public void saveSerial(String serialNumber) {
		SerialNumber serial = new SerialNumber(serialNumber);
		PreferencesManager.getInstance().setSerial(serial.toCondensedString());
		BaufiModel.getInstance().initLicenseInformation();
	}

	/**
	 * Steps run in this order: the agreement dialog if the flag is not set, then an early return
	 * for business or professional models, then the trial check, which can show the expiry dialog
	 * only for other license types.
	 */
	public void checkLicense(Window parent) {
		if(!isLicenseAgreed()) {
			showLicenseAgreement(parent);
		}
		
		if(BaufiModel.getInstance().getLicenseType().equals(LicenseType.BUSINESS)) {
			return;
		}
		
		if(BaufiModel.getInstance().getLicenseType().equals(LicenseType.PROFESSIONAL)) {
			return;
		}
		
		if(hasTrialExpired()) {
			showTrialExpiredDialog();
			if(BaufiModel.getInstance().getLicenseType().equals(LicenseType.BUSINESS)) {
				return;
			}
			
			if(BaufiModel.getInstance().getLicenseType().equals(LicenseType.PROFESSIONAL)) {
				return;
			}
		}
	}

	/**
	 * Closing the window or pressing cancel ends the JVM, so the application cannot continue
	 * without agreement; OK stores the agreement before the dialog closes.
	 */
	private void showLicenseAgreement(Window parent) {
		LicenseAgreementController controller= new LicenseAgreementController();
		FadingModalDialog stage=new FadingModalDialog(controller);
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

			public void handle(WindowEvent event) {
				System.exit(0);
				
			}

		});
		
		controller.getBtnOk().setOnAction(new EventHandler<ActionEvent>() {

			public void handle(ActionEvent event) {
				agreeToLicense();
				stage.closeCentered();
			}
			
		});
		controller.getBtnCancel().setOnAction(new EventHandler<ActionEvent>() {

			public void handle(ActionEvent event) {
				stage.close();
				System.exit(0);
				
			}
			
		});
		stage.showCentered(parent);
	}

	private void showTrialExpiredDialog() {
		// The model's date pattern is applied to the expiry milliseconds as a format argument.
		// getExpiryDate runs again here and updates the model once more.
		String datum=String.format(BaufiModel.getInstance().getDateString(),getExpiryDate());
		
		log.debug(MessageFormat.format
				(BaufiModel.getInstance().getBundle().getString("licenseManager.licenseExpired.line1"),TRIAL_PERIOD_IN_DAYS));
		ResourceBundle bundle = BaufiModel.getInstance().getBundle();
		Hyperlink link;
		VBox vbox = new VBox(new Node[] {
				new Label(MessageFormat.format(bundle.getString("licenseManager.licenseExpired.line1"),TRIAL_PERIOD_IN_DAYS)),
				new Label(MessageFormat.format
						(bundle.getString("licenseManager.licenseExpired.line2"),datum)),
				new Label(""),
				new Label(bundle.getString("licenseManager.licenseExpired.line3")),
				new Label(bundle.getString("licenseManager.licenseExpired.line4")),
				new Label(bundle.getString("licenseManager.licenseExpired.line5")),
				link = new Hyperlink(bundle.getString("licenseManager.licenseExpired.line6")),
				new Label(""), 
				new Label(bundle.getString("licenseManager.licenseExpired.line7")), 
				new ActivationForm() });
		vbox.setAlignment(Pos.TOP_LEFT);
		vbox.setPadding(new Insets(0, 0, 20, 0));
		// The link opens the browser on a URI built from the same bundle text that labels the
		// link. A malformed URI or a failing browser call is only logged at SEVERE level.
		link.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				try {
					try {
						Desktop.getDesktop().browse
								(new URI(BaufiModel.getInstance().getBundle().getString("licenseManager.licenseExpired.line6")));
					} catch (URISyntaxException ex) {
						Logger.getLogger(LicenseManager.class.getName()).log(Level.SEVERE, null, ex);
					}
				} catch (IOException ex) {
					Logger.getLogger(LicenseManager.class.getName()).log(Level.SEVERE, null, ex);
				}
				
			}
			
		});
				
		MessageDialog md = new MessageDialog(vbox);
		// One handler serves both the close request and the OK button. It ends the JVM unless the
		// model's license type is business or professional at that moment; otherwise it only
		// closes the dialog.
		EventHandler closeHandler = new EventHandler() {

			public void handle(Event event) {
				
				if(!BaufiModel.getInstance().getLicenseType().equals(LicenseType.BUSINESS) &&
						!BaufiModel.getInstance().getLicenseType().equals(LicenseType.PROFESSIONAL)) {
					System.exit(0);
				}
				else {
					md.close();
				}
			}
		};
		md.setOnCloseRequest(closeHandler);
		
		md.getBtnOk().setOnAction(closeHandler);
		md.getBtnOk().requestFocus();
		md.show();
		
	}

	/**
	 * Ermittelt den Lizenztyp der Seriennummer: zuerst Business, dann Professional,
	 * sonst Demo.
	 * 
	 * @param serialNumber
	 * @return der Lizenztyp
	 */
	public LicenseType checkSerial(String serialNumber) {
		// Returns DEMO for null or empty input. Otherwise the same parsed serial is tried against
		// the business rules first, so a serial that satisfies both verifiers is reported as
		// BUSINESS.
		log.debug("Serial number in settings: " + serialNumber);
		if (serialNumber == null || serialNumber.length() == 0)
			return LicenseType.DEMO;
		
		SerialNumber serial = new SerialNumber(serialNumber);
		
		SerialVerifier sf = new BusinessSerialVerifier(serial);
		log.debug("serial number for business version is " + (sf.isValid() ? "valid" : "not valid"));		
		if(sf.isValid())
			return LicenseType.BUSINESS;
		
			
		sf = new ProSerialVerifier(serial);
		log.debug("serial number for pro version is " + (sf.isValid() ? "valid" : "not valid"));		
		if(sf.isValid())
			return LicenseType.PROFESSIONAL;
		else {
			return LicenseType.DEMO;
		}
	}
	
	/**
	 * Prüft ob die Seriennummer storniert ist.
	 * @param serialString
	 */
	public boolean isLicenseStorniert(String serialString) {
		// Matching is exact and case-sensitive against this fixed list. serialString must not be
		// null, since equals is called on it. A match is logged at info level.
		String[] listOfStornierteSerials= new String[] {
				"KM0QEQ1EQPZ6E0P388T7ZYFFV",
				"MZ3XSTBDDAJJBRQ388T7Z4T7D"
		};

		for(String stornierterSerial:listOfStornierteSerials) {
			if(serialString.equals(stornierterSerial)) {
				log.info("Serial "+stornierterSerial+" ist storniert. Lizenzlevel wird auf DEMO heruntergesetzt.");
				return true;
			}
		}
		
		return false;
	}
	
}
