package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The mini clouds restricted for the caller, sent as the body of the file search.
 */
@XmlRootElement(name = "miniCloudElementList")
@XmlAccessorType(XmlAccessType.FIELD)
public class MiniCloudElementList {

	private List<MiniCloudElement> miniClouds = new ArrayList<>();

	public List<MiniCloudElement> getMiniClouds() {
		return miniClouds;
	}
}
