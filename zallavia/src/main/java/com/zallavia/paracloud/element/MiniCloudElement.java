package com.zallavia.paracloud.element;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A mini cloud whose folder the search leaves out.
 */
@XmlRootElement(name = "miniCloudElement")
@XmlAccessorType(XmlAccessType.FIELD)
public class MiniCloudElement {

	private String miniCloudName;

	public String getMiniCloudName() {
		return miniCloudName;
	}
}
