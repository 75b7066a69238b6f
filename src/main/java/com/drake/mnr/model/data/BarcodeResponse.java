/*
 * Response holding a single string field for a Base64-encoded image, read and written through
 * plain accessors.
 */
package com.drake.mnr.model.data;

public class BarcodeResponse extends GenericResponse {

	/** Default serial id */
	private static final long serialVersionUID = -8023006840842823368L;

	private String base64StringImage;

	public String getBase64StringImage() {
		return base64StringImage;
	}

	public void setBase64StringImage(String base64StringImage) {
		this.base64StringImage = base64StringImage;
	}
}
