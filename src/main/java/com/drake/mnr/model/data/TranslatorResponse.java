/*
 * Generic response extended with one translated-text string, exposed through a plain getter and
 * setter.
 */
package com.drake.mnr.model.data;

public class TranslatorResponse extends GenericResponse
{

	private static final long	serialVersionUID	= 8457996235491008913L;

	private String				textTranslated;

	public String getTextTranslated()
	{
		return textTranslated;
	}

	public void setTextTranslated(String textTranslated)
	{
		this.textTranslated = textTranslated;
	}

}
