package de.sellerix.baufi.license;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class SerialVerifier {
	
	private static Log log=LogFactory.getLog(SerialVerifier.class);
	protected SerialNumber serial;
	
	protected boolean valid;
	
	SerialVerifier(SerialNumber serial){
		this.serial=serial;
		verify();
	}
	

    protected abstract void verify();

	boolean isValid(){
		return valid;
	}
	
	/**
	 * Prüft ob die Version aus der Seriennummer mindestens 1.5 ist.
	 * @param number encoded version part of the serial
	 * @return true if the serial version is at least 1.5
	 */
	protected boolean checkVersion(Long number) {
		
		BigDecimal serialVersion = new BigDecimal(number-Base36.getBaseNumber());
		serialVersion=serialVersion.divide(new BigDecimal("1000"));
		
		String versionString="1.5";
		BigDecimal version= new BigDecimal(versionString);
		
		log.debug("version from serial="+serialVersion);
		log.debug("version from app="+versionString);
		log.debug("vergleich="+(serialVersion.compareTo(version)>=0));
		
		return serialVersion.compareTo(version) >= 0;
	}

}
