/*
 * Test bean mapped to class Libro: titolo and pagine travel under their BeanField names, while
 * notSaved never leaves the object.
 */
package com.drake.mnr;

import com.drake.mnr.annotation.Bean;
import com.drake.mnr.annotation.BeanField;
import com.drake.mnr.model.data.MinervaBean;

/** A bean as a caller of the library writes one. */
@Bean(name = "Libro")
public class Libro extends MinervaBean {

	private static final long serialVersionUID = 1L;

	@BeanField(name = "titolo")
	String titolo;

	@BeanField(name = "pagine")
	int pagine;

	String notSaved = "kept";
}
