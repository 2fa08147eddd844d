/*
 * Spring HTTP message converter for XML bodies. It unmarshals requests and decompresses them when
 * a Content-Encoding value is gzip. It always writes marshalled XML compressed with gzip. On
 * reading, readInternal picks a gzip or plain StreamSource and passes it to readFromSource, which
 * calls the unmarshaller. On writing, writeInternal wraps the body in a GZIPOutputStream and
 * passes it to writeToResult. The marshaller and unmarshaller come from the constructor and can be
 * replaced through the setters.
 */
package com.zallavia.search.gzip;

import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.MarshallingFailureException;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.UnmarshallingFailureException;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

public class GZipMessageConveter<T> extends AbstractHttpMessageConverter<Object> {

	private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	
	private static final String GZIP = "gzip";
	private static final String APPLICATION = "application";
	private static final String XML = "xml";
	private static final String TEXT = "text";
	private static final String CONTENT_ENCODING = "Content-Encoding";
	
	Logger log = Logger.getLogger(GZipMessageConveter.class);
	
	public GZipMessageConveter(Jaxb2Marshaller marshaller, Jaxb2Marshaller unmarshaller) {
		super(new MediaType(APPLICATION, XML), new MediaType(TEXT, XML), new MediaType(APPLICATION, "*+" + XML));
		log.debug("Enterring GZipMessageConveter.readInternal");
		this.marshaller = marshaller;
		this.unmarshaller = unmarshaller;
	}
	
	@Override
	protected Object readInternal(Class<? extends Object> clazz, HttpInputMessage inputMessage) throws IOException {
		StreamSource streamSource;
		boolean isRequestGzip = false;
		HttpHeaders headers = inputMessage.getHeaders();
		log.debug("Enterring GZipMessageConveter.readInternal");
		if(headers != null) {
			// headers.get returns all values of Content-Encoding, or null when the header is
			// absent, and the helper treats null as not gzip.
			List<String> contentEncoding = headers.get(CONTENT_ENCODING);
			isRequestGzip =  checkContentTypeForGzip(contentEncoding);
		}
		
		log.debug("isRequestGzip"+isRequestGzip);
		
		if(isRequestGzip){
			log.debug("@@@@@@@@@@GZipStreamSource");
			// The body is wrapped in a GZIPInputStream, whose constructor reads the gzip header,
			// so a body that is not valid gzip fails here with an IOException.
			streamSource = new GZipStreamSource(inputMessage.getBody());
		}else{
			log.debug("@@@@@@@@@@@2streamSource");
			streamSource = new StreamSource(inputMessage.getBody());
		}
		return readFromSource(clazz, inputMessage.getHeaders(), streamSource);
	}
	
	/**
	 * Compares each value after trimming and ignoring case, so " GZip " counts. Null entries are
	 * skipped and the first match ends the loop. A single entry such as "deflate, gzip" does not
	 * match.
	 */
	private boolean checkContentTypeForGzip(List<String> contentEncoding){
		boolean isRequestGzip = false;
		if(contentEncoding != null) {
			for(String contentEncodingString : contentEncoding) {
				if((contentEncodingString != null) && GZIP.equalsIgnoreCase(contentEncodingString.trim()))	 {
					isRequestGzip = true;
					break;
				}
			}
		} 
		return isRequestGzip;
	}
	
	

	@Override
	protected void writeInternal(Object t, HttpOutputMessage outputMessage) throws IOException {
		// Compresses the marshalled XML whatever the request's encoding was, and says so in the
		// Content-Encoding header. finish() completes the gzip stream without closing the
		// underlying body.
		outputMessage.getHeaders().set(CONTENT_ENCODING, GZIP);
		GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputMessage.getBody());
		writeToResult(t, outputMessage.getHeaders(), new StreamResult(gzipOutputStream));
		// write the remaining compressed data and the gzip trailer
		gzipOutputStream.finish();
	}

	/**
	 * An UnmarshallingFailureException becomes HttpMessageNotReadableException, whose message
	 * names clazz. The unmarshaller decides the result type itself.
	 */
	protected Object readFromSource(Class<? extends Object> clazz, HttpHeaders headers, Source source)
			throws IOException {
		try {
			return this.unmarshaller.unmarshal(source);
		} catch (UnmarshallingFailureException ex) {
			throw new HttpMessageNotReadableException("Could not read " + clazz, ex);
		}
	}

	/**
	 * A MarshallingFailureException becomes HttpMessageNotWritableException, whose message
	 * includes the object's toString.
	 */
	protected void writeToResult(Object object, HttpHeaders headers, Result result) throws IOException {
		try {
			this.marshaller.marshal(object, result);
		} catch (MarshallingFailureException ex) {
			throw new HttpMessageNotWritableException("Could not write " + object, ex);
		}
	}

	/**
	 * Only the unmarshaller is asked, so a type the marshaller cannot write still passes this
	 * check.
	 */
	@Override
	protected boolean supports(Class<? extends Object> clazz) {
		return this.unmarshaller.supports(clazz);
	}

	public void setMarshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public void setUnmarshaller(Unmarshaller unmarshaller) {
		this.unmarshaller = unmarshaller;
	}
}
