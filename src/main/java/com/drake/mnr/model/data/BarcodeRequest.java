/*
 * Request holding a seed string and a type, with QR_CODE as the only type constant defined here.
 */
package com.drake.mnr.model.data;

public class BarcodeRequest extends GenericRequest {

	public static final String QR_CODE = "qrCode";

	/** Default serial id */
	private static final long serialVersionUID = -3095159541740253516L;

	private String stringSeed;
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStringSeed() {
		return stringSeed;
	}

	public void setStringSeed(String stringSeed) {
		this.stringSeed = stringSeed;
	}

	@Override
	public String getRequestKey() {
		// Every instance returns this fixed key, whatever its seed or type.
		return "minerva.barcodeaddress";
	}
}
