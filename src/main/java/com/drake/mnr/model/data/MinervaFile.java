/*
 * Holds a file's name, extension, MIME content type and raw bytes, built either from a file on
 * disk or from bytes already in memory. The File constructor reads the whole file into memory and
 * wraps every failure, including a missing file, in IllegalArgumentException.
 */
package com.drake.mnr.model.data;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MinervaFile implements Serializable {

	private static final long serialVersionUID = 1L;

	// fields
	private String id;
	private String name;
	private String extension;
	private String contentType;
	private byte[] data;

	public MinervaFile() {
		// default constructor
	}

	public MinervaFile(File file) {

		try {
			if ((file == null) || !file.exists()) {
				throw new IllegalArgumentException();
			}

			String tmp = file.getName();
			// Splits at the last dot, and the extension keeps the dot: report.tar.gz gives name
			// report.tar and extension .gz. With no dot, lastIndexOf returns -1, substring throws,
			// and the failure surfaces as IllegalArgumentException.
			this.name = tmp.substring(0, tmp.lastIndexOf('.'));
			this.extension = tmp.substring(tmp.lastIndexOf('.'));

			Path path = Paths.get(file.getAbsolutePath());
			// probeContentType may return null when the type cannot be determined, leaving
			// contentType null.
			this.contentType = Files.probeContentType(path);
			this.data = Files.readAllBytes(path);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public MinervaFile(String pathFile) {
		this(new File(pathFile));
	}

	public MinervaFile(byte[] data, String name, String extension, String contentType) {
		super();
		this.data = data;
		this.name = name;
		this.extension = extension;
		this.contentType = contentType;
	}

	public MinervaFile(byte[] data, String name, String extension) {
		this(data, name, extension, null);
	}

	public MinervaFile(byte[] data) {
		// Uses the current millisecond time as the name, an empty extension and no content type.
		this(data, "" + System.currentTimeMillis(), "", null);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
