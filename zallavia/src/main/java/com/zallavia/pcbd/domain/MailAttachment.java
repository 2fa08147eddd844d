package com.zallavia.pcbd.domain;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.mongodb.core.mapping.Field;

/**
 * An attachment of a backed-up mail: its name and the chunk files that hold it.
 */
public class MailAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	@Field
	private String name;

	@Field
	private List<String> chunkFiles;

	public String getName() {
		return name;
	}

	public List<String> getChunkFiles() {
		return chunkFiles;
	}
}
