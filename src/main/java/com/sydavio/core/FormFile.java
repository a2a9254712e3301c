/*
 * Holds four values fixed in the constructor, with no setters; post writes the parameter name,
 * file name and content type into the part header and then streams getFile's contents after it.
 */
package com.sydavio.core;

import java.io.File;

/**
 * A file part for SocketHttpRequester.post: the file sent under parameterName as fileName.
 */
public class FormFile {

	private String fileName;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
