/*
 * Serializable wrapper around a list of MinervaFile; the no-arg constructor starts an empty
 * LinkedList, so getFiles is non-null until setFiles replaces it.
 */
package com.drake.mnr.model.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MinervaFiles implements Serializable {

	/** Default Serial Id */
	private static final long serialVersionUID = 1L;

	// fields
	private List<MinervaFile> files;

	// constructor

	public MinervaFiles() {
		files = new LinkedList<>();
	}

	// getter, setter

	public List<MinervaFile> getFiles() {
		return files;
	}

	public void setFiles(List<MinervaFile> files) {
		this.files = files;
	}
}
