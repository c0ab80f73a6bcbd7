package com.selvivel.pairquery.xmlparser;

import com.selvivel.common.data.SimpleProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * Helpers for finding TreeNodes by their "name" attribute or by a "/"-separated path.
 */
public class TreeNodeUtils {
	public static final String NODE_SEPARATOR = "/";

	/**
	 * 根据name属性，找到XML配置节点 例如：根据属性参数，找到一个开关配置项name="on"的节点
	 * 
	 * @param nodes
	 * @param nameAttributeValue
	 * @return 返回查找到的配置节点，找不到返回null。
	 */
	public static TreeNode findNode(Iterator<TreeNode> nodes, String nameAttributeValue) {
		// Only the first node whose name attribute matches is returned; the iterator is left just
		// past it.
		TreeNode targetNode = null;
		while (nodes.hasNext()) {
			TreeNode node = nodes.next();
			// Calling equals on the argument lets nodes with no name attribute be skipped safely,
			// but a null argument throws.
			if (nameAttributeValue.equals(node.findAttribute("name"))) {
				targetNode = node;
				break;
			}
		}
		return targetNode;
	}

	/**
	 * Same first-match search as findNode, but returns the body, which is null when nothing
	 * matches.
	 */
	public static String findNodeAndGetBody(Iterator<TreeNode> nodes, String nameAttributeValue) {
		String body = null;
		while (nodes.hasNext()) {
			TreeNode node = nodes.next();
			if (nameAttributeValue.equals(node.findAttribute("name"))) {
				body = node.getBody();
				break;
			}
		}
		return body;
	}

	public static TreeNode readXml(String configPath) throws ParseDOMException, FileNotFoundException {
		// The stream is handed to the parser and not closed here.
		InputStream is = new FileInputStream(new File(getAbsolutePath(configPath)));
		return ParserUtils.parseXMLDocument(is);
	}
	
	private static String getAbsolutePath(String path){
		String absolutePath;
		// A bare "classpath:" (length 10) has no path after the prefix, so it falls through and is
		// used as a file path.
		if (path.startsWith("classpath:") && path.length()>10) {
			path = path.substring(10);
			// Resolved from the classpath root, e.g. "classpath:conf/a.xml" becomes "/conf/a.xml".
			URL url = TreeNodeUtils.class.getResource("/"+path);
			if (url!=null) {
				// The decoded path, so spaces or other escaped characters name the real file; it
				// only names a readable file when the resource is not packed inside a jar.
				absolutePath = URI.create(url.toString()).getSchemeSpecificPart();
			} else {
				throw new IllegalArgumentException(String.format("Error path=%s not exsit!", path));
			}
		} else {
			absolutePath = path;
		}
		return absolutePath;
	}

	public static TreeNode readXml(InputStream is) throws ParseDOMException {
		return ParserUtils.parseXMLDocument(is);
	}

	/**
	 * 将dom元素树转为TreeNode
	 * 
	 * @param rootNode
	 * @return
	 */
	public static TreeNode convert(Node rootNode) {
		return ParserUtils.convert(null, rootNode);
	}

	/**
	 * 根据节点的属性构建Properties对象
	 * 
	 * @param node
	 * @return
	 */
	public static Map<String, String> findNodeProperties(TreeNode node) {
		Map<String, String> attrProperties = new HashMap<String, String>();
		Iterator<String> attrIter = node.findAttributes();
		while (attrIter.hasNext()) {
			String attr = attrIter.next();
			String attrValue = node.findAttribute(attr);
			attrProperties.put(attr, attrValue);
		}
		return attrProperties;
	}

	/**
	 * 根据节点的属性构建SimpleProperties对象
	 * 
	 * @param node
	 * @return
	 */
	public static SimpleProperties findNodeSimpleProperties(TreeNode node) {
		return new SimpleProperties(findNodeProperties(node));
	}

	/**
	 * 根据路径从root向下，找到指定的TreeNode
	 * 
	 * @param root
	 *            树结构的根
	 * @param expression
	 *            see {@link #NODE_SEPARATOR}
	 * @return
	 */
	public static TreeNode findNodeByExpression(TreeNode root, String expression) {
		// Blank segments are skipped, so "/a//b/" finds the same node as "a/b".
		String[] nodeNames = expression.split(NODE_SEPARATOR);
		TreeNode curNode = root;
		for (String nodeName : nodeNames) {
			if (StringUtils.isNotBlank(nodeName)) {
				// Once a segment is missing, every later non-blank segment returns null.
				if (curNode == null) {
					return null;
				} else {
					curNode = curNode.findChild(nodeName);
				}
			}
		}
		return curNode;
	}

	/**
	 * 根据路径从root向下，找到指定的TreeNodes<br>
	 * 例如：complexes/complex/table parser节点<br>
	 * &lt;pca-result&gt;
	 * &lt;common&gt;&lt;/common&gt;
	 * &lt;complexes&gt;
	 * &lt;complex name=""&gt;
	 * &lt;table name=""&gt;...&lt;/table&gt;
	 * &lt;table name=""&gt;...&lt;/table&gt;
	 * &lt;table name=""&gt;...&lt;/table&gt;
	 * &lt;/complex&gt;
	 * &lt;/complexes&gt;
	 * &lt;/pca-result&gt;
	 * )
	 * @param root
	 *            树结构的根
	 * @param expression
	 *            see {@link #NODE_SEPARATOR}
	 * @return
	 */
	public static Iterator<TreeNode> findNodesByExpression(TreeNode root, String expression) {
		// The last segment names the repeated children. The earlier segments walk down to their
		// single parent.
		String[] nodeNames = expression.split(NODE_SEPARATOR);
		int length = nodeNames.length;
		TreeNode curNode = root;
		// 从root遍历到倒数第二个节点
		for (int i = 0; i < length-1; i++) {
			String nodeName = nodeNames[i];
			if (StringUtils.isNotBlank(nodeName)) {
				if (curNode == null) {
					return null;
				} else {
					curNode = curNode.findChild(nodeName);
				}
			}
		}
		if (curNode == null) {
			return null;
		}
		// The last segment is used even if blank; a trailing "/" makes it the empty string.
		return curNode.findChildren(nodeNames[length-1]);
	}
}
