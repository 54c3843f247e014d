/*
 * Names the three license levels; toString looks up each level's display name under its key in the
 * model's current resource bundle.
 */
package de.sellerix.baufi.license;

import de.sellerix.baufi.client.model.BaufiModel;

public enum LicenseType {
	BUSINESS("license.type.business"),
	PROFESSIONAL("license.type.professional"),
	DEMO("license.type.demo")
	;
	
	private String displayNameKey;
	private LicenseType(String displayName) {
		this.displayNameKey=displayName;
	}
	
	@Override
	public String toString() {
		return BaufiModel.getInstance().getBundle().getString(displayNameKey);
	}
	

}
