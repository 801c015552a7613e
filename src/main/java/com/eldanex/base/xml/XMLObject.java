package com.eldanex.base.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A parsed XML document, read by paths relative to its document element: for
 * &lt;response&gt;&lt;status&gt;success&lt;/status&gt;&lt;/response&gt; the path "/status" gives "success".
 */
public class XMLObject {
	private final Document document;
	private final XPath xpath = XPathFactory.newInstance().newXPath();

	/** Parses xml; a document that is not well formed throws. */
	public XMLObject(final String xml) throws Exception {
		this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	/** The trimmed text of the first node at path, "" when there is none. */
	public String getNodeText(final String path) {
		try {
			return xpath.evaluate("/*" + path, document).trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** The elements at path, in document order; an empty list when there are none. */
	public List<Node> getNodes(final String path) {
		final List<Node> nodes = new ArrayList<Node>();
		try {
			final NodeList list = (NodeList) xpath.evaluate("/*" + path, document, XPathConstants.NODESET);
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i) instanceof Element) {
					nodes.add(new Node((Element) list.item(i)));
				}
			}
		} catch (Exception e) {
		}
		return nodes;
	}
}
