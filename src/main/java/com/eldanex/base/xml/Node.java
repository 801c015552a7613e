package com.eldanex.base.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * One element of an XMLObject.
 */
public class Node {
	private final Element element;

	Node(final Element element) {
		this.element = element;
	}

	/**
	 * The element's attributes and the trimmed texts of its child elements, by name; a child element
	 * overrides an attribute of the same name, and of repeated child elements the last wins.
	 */
	public Map<String, String> getProperties() {
		final Map<String, String> props = new LinkedHashMap<String, String>();
		final NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			props.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		final NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				props.put(children.item(i).getNodeName(), children.item(i).getTextContent().trim());
			}
		}
		return props;
	}
}
