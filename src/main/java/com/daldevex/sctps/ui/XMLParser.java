package com.daldevex.sctps.ui;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the chapter lists: a DOM from XML text, and the text of a named child element.
 */
public class XMLParser {

	public Document getDomElement(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Any failure to parse gives null, and callers must check for it.
			return null;
		}
	}

	/** The text of the first child element named tag, or "" when there is none. */
	public String getValue(Element item, String tag) {
		// Searches all descendants in document order, not only direct children.
		NodeList list = item.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		// Joins text and CDATA children; text inside nested elements is skipped.
		for (Node child = list.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}
}
