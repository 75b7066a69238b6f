/*
 * Request carrying the mail address for a password recovery, along with the inherited application
 * id.
 */
package com.drake.mnr.model.data;

public class PasswordRecoveryRequest extends GenericRequest {

	private static final long serialVersionUID = 1L;

	private String mail;

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
