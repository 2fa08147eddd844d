package com.zallavia.search.gzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.xml.transform.stream.StreamSource;

/**
 * StreamSource whose stream is gzip-decompressed as it is read.
 */
public class GZipStreamSource extends StreamSource {

	/**
	 * Construct a new instance of the GZipStreamSource with the specified file.
	 */
	public GZipStreamSource(File file) throws IOException {
		// The file's URL becomes the system id, so relative references in the XML resolve against
		// the file. The opened stream is not closed here.
		this(new FileInputStream(file), file.toURI().toURL().toExternalForm());
	}

	/**
	 * Construct a new instance of gzipStreamSource with the specified
	 * inputstream.
	 * 
	 * @param inputStream
	 *            the inputStream for the source
	 */
	public GZipStreamSource(InputStream inputStream) throws IOException {
		// GZIPInputStream reads the gzip header at construction, so input that is not gzip fails
		// here with an IOException.
		super(new GZIPInputStream(inputStream));
	}

	/**
	 * Construct a new instance of gzipStreamSource with the specified
	 * inputStream System ID.
	 * 
	 * @param inputStream
	 *            the inputStream for the source
	 * @param systemId
	 *            the system ID for the source
	 */
	public GZipStreamSource(InputStream inputStream, String systemId) throws IOException {
		super(new GZIPInputStream(inputStream), systemId);
	}

	/**
	 * Construct a new instance of the gzipStreamSource with the specified URL.
	 */
	public GZipStreamSource(String url) throws IOException {
		// Opens the URL immediately and uses the URL string as the system id.
		this(new URL(url).openStream(), url);
	}

}
