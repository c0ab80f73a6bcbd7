/*
 * A mutable tree holding element names, attributes in insertion order, children in order and a
 * trimmed text body. A node joins its parent's child list when it is constructed. Name lookups
 * scan direct children only, and toString writes the node back out as markup.
 */
package com.selvivel.pairquery.xmlparser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XML元素的简单树：名称、属性、子元素及文本内容
 */
public class TreeNode {

	private final String name;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	private final List<TreeNode> children = new ArrayList<TreeNode>();

	private String body;

	public TreeNode(String name, TreeNode parent) {
		this.name = name;
		if (parent != null) {
			// The child registers itself, so there is no separate add method; a null parent makes
			// a root.
			parent.children.add(this);
		}
	}

	public void addAttribute(String name, String value) {
		// A repeated name replaces the value but keeps its first position in the order.
		attributes.put(name, value);
	}

	/**
	 * 属性值，不存在时为null
	 */
	public String findAttribute(String name) {
		return attributes.get(name);
	}

	public Iterator<String> findAttributes() {
		// The iterator runs over the live key set, so calling its remove deletes the attribute.
		return attributes.keySet().iterator();
	}

	/**
	 * 第一个同名的直接子节点，没有时为null
	 */
	public TreeNode findChild(String name) {
		for (TreeNode child : children) {
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * 同名的直接子节点，没有时为空
	 */
	public Iterator<TreeNode> findChildren(String name) {
		List<TreeNode> found = new ArrayList<TreeNode>();
		for (TreeNode child : children) {
			if (child.name.equals(name)) {
				found.add(child);
			}
		}
		// A new list is built on each call, so children added later do not appear, and remove is
		// unsupported.
		return Collections.unmodifiableList(found).iterator();
	}

	/**
	 * 去掉首尾空白的文本内容，没有时为null
	 */
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		// Whitespace-only text such as indentation becomes null; " a " becomes "a".
		this.body = body == null || body.trim().isEmpty() ? null : body.trim();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
		}
		// A node with no children and no body prints as self-closing, for example <x a="1"/>.
		if (children.isEmpty() && body == null) {
			return sb.append("/>").toString();
		}
		sb.append('>');
		// The body is written before all children, whatever their order was in the source.
		if (body != null) {
			sb.append(body);
		}
		for (TreeNode child : children) {
			sb.append(child);
		}
		return sb.append("</").append(name).append('>').toString();
	}
}
