/*
 * Extends ServiceResult with one GenericResponse payload, so a result can carry any response
 * subtype, such as BarcodeResponse, alongside what ServiceResult holds.
 */
package com.drake.mnr.model.core;

import com.drake.mnr.model.data.GenericResponse;
import com.drake.mnr.model.data.ServiceResult;

public class ServiceDataResult extends ServiceResult {

	/** Default serial id */
	private static final long serialVersionUID = 1L;

	private GenericResponse resultData;

	public GenericResponse getResultData() {
		return resultData;
	}

	public void setResultData(GenericResponse resultData) {
		this.resultData = resultData;
	}
}
