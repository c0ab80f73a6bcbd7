/*
 * Parses XML with the default DOM parser and copies the root element, recursively, into TreeNode
 * objects that keep element names, attributes and each element's own text.
 */
package com.selvivel.pairquery.xmlparser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析XML文档为TreeNode树
 */
public class ParserUtils {

	/**
	 * 解析文档，返回根元素对应的节点
	 */
	public static TreeNode parseXMLDocument(InputStream is) throws ParseDOMException {
		try {
			return convert(null, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement());
		} catch (Exception e) {
			// Any parser or I/O failure is wrapped, keeping its message and cause.
			throw new ParseDOMException(e.getMessage(), e);
		}
	}

	/**
	 * 将dom元素及其子元素转为parent下的TreeNode
	 */
	public static TreeNode convert(TreeNode parent, Node node) {
		// The TreeNode constructor adds the new node to parent's children, so the return value is
		// needed only for the root.
		TreeNode treeNode = new TreeNode(node.getNodeName(), parent);
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				treeNode.addAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
		}
		StringBuilder body = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				convert(treeNode, child);
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				body.append(child.getNodeValue());
			}
		}
		treeNode.setBody(body.toString());
		return treeNode;
	}
}
