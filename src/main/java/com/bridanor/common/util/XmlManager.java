/*
 * DOM helpers: parse a string into a Document by encoding it with the given charset and passing
 * the same charset to the parser, read a named attribute, and read a node's text.
 */
package com.bridanor.common.util;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlManager {

	/**
	 * 字符串解析为xml文档
	 */
	public static Document readstr2xml(String xml, String encoding) throws Exception {
		InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes(encoding)));
		source.setEncoding(encoding);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}

	public static String getAttribValue(Node node, String name) {
		// Only element nodes have an attribute map. Other nodes give null, and so does a missing
		// attribute.
		if (node.getAttributes() == null)
			return null;
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	public static String getElementValue(Node node) {
		// getTextContent joins the text of all descendants, not only the direct text.
		return node.getTextContent();
	}
}
