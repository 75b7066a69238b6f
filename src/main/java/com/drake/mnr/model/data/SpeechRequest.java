/*
 * Request holding a text and a language value for it, with plain accessors for both.
 */
package com.drake.mnr.model.data;

public class SpeechRequest extends GenericRequest
{

	private static final long	serialVersionUID	= -6405016166956894430L;

	private String				textLang;
	private String				text;

	public String getTextLang()
	{
		return textLang;
	}

	public void setTextLang(String textLang)
	{
		this.textLang = textLang;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public String getRequestKey()
	{
		// Fixed key string, the same for every instance, overriding GenericRequest's
		// getRequestKey.
		return "minerva.spechrequestaddress";
	}

}
