/*
 * Static helpers that find the direct children of a DOM node by node name and read attribute
 * values from a node, without ever searching below the first level. getFirstChildNodeAttr combines
 * getNodeFirstChildNode and getAttributeFromNode, and falls back to a default when either the
 * child or the attribute is absent. A null root or an empty tag name gives an empty list or null.
 */
package com.selvivel.config.reader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取XML配置文件的工具箱
 * 
 * 
 */
public class ConfigXmlUtils {
	/**
	 * 从节点获取属性对应的值
	 * 
	 * @param node
	 * @param attName
	 * @return .
	 */
	public static String getAttributeFromNode(Node node, String attName) {
		return getAttributeFromNode(node, attName, null);
	}

	/**
	 * 从节点获取属性对应的值
	 * 
	 * @param node
	 * @param attName
	 * @param defaultValue
	 * @return .
	 */
	public static String getAttributeFromNode(Node node, String attName,
			String defaultValue) {
		// A null node returns null even when a default is given; only a missing attribute falls
		// back to defaultValue.
		if (node == null) {
			return null;
		}

		Node attrNode = node.getAttributes().getNamedItem(attName);
		if (attrNode == null) {
			return defaultValue;
		}
		return attrNode.getNodeValue();
	}

	/**
	 * 查找根节点下的第一层子节点(非递归)tagName类型的节点,根节点数组
	 * 
	 * @param rootNode
	 * @param tagname
	 * @return .
	 */
	public static List<Node> getNodeChildNode(Node rootNode, String tagname) {
		List<Node> resList = new ArrayList<Node>();
		if (rootNode == null || !rootNode.hasChildNodes() || tagname == null
				|| tagname.length() == 0) {
			return resList;
		}

		NodeList nl = rootNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			// Matching uses getNodeName, so text and comment children between elements never match
			// an element tag, and grandchildren are never visited.
			if (node.getNodeName().equals(tagname)) {
				resList.add(node);
			}
		}
		return resList;
	}

	/**
	 * <pre>
	 * 查找根节点下的给定第1各子节点名称的子节点（非递归）
	 * </pre>
	 * 
	 * @param rootNode
	 * @param tagname
	 * @return
	 */
	public static Node getNodeFirstChildNode(Node rootNode, String tagname) {
		if (rootNode == null || !rootNode.hasChildNodes() || tagname == null
				|| tagname.length() == 0) {
			return null;
		}

		NodeList nl = rootNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			// The first match in document order wins, and later siblings with the same name are
			// ignored.
			if (node.getNodeName().equals(tagname)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * 返回给定节点下第一个子节点对应的制定属性如果子节点或属性不存在返回默认值
	 * 
	 * @param rootNode
	 * @param tagname
	 * @param attName
	 * @param defaultValue
	 * @return .
	 */
	public static String getFirstChildNodeAttr(Node rootNode, String tagname,
			String attName, String defaultValue) {
		Node childNode = getNodeFirstChildNode(rootNode, tagname);
		if (childNode == null) {
			return defaultValue;
		}
		String value = getAttributeFromNode(childNode, attName);
		// An attribute that is present but empty is returned as the empty string; only an absent
		// attribute gives the default.
		return value == null ? defaultValue : value;
	}

	/**
	 * 返回节点下第一个子节点对应属性的值
	 * 
	 * @param rootNode
	 * @param tagname
	 * @param attName
	 * @return .
	 */
	public static String getFirstChildNodeAttr(Node rootNode, String tagname,
			String attName) {
		return getFirstChildNodeAttr(rootNode, tagname, attName, null);
	}
}
