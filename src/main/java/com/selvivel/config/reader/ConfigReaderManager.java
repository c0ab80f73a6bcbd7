/*
 * Keeps one reader per tag name in a static map. init splits the path on semicolons, parses each
 * XML file from the classpath or the file system, and takes the root element if its name is the
 * tag, otherwise asks ConfigXmlUtils for a node under the root. A file where no node is found is
 * skipped. The reader is created the first time its tag is found, and each later file calls
 * initConfig again on that same reader, so later files are applied on top of earlier ones.
 */
package com.selvivel.config.reader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 配置读取器的注册表：读取配置文件（classpath:x.xml、文件路径，或以;连接的多个路径，后者覆盖前者），
 * 将对应标记交给同名的读取器
 */
public class ConfigReaderManager {

	private static final String CLASSPATH_PREFIX = "classpath:";

	private static final Map<String, ConfigReader> readers = new ConcurrentHashMap<String, ConfigReader>();

	/**
	 * A missing or unparsable file throws out of the loop, so the paths after it are not read.
	 */
	public static void init(String path, String readerName) throws Exception {
		for (String onePath : path.split(";")) {
			if (onePath.trim().length() == 0) {
				continue;
			}
			Node node = findReaderNode(parse(onePath.trim()), readerName);
			if (node == null) {
				continue;
			}
			ConfigReader reader = readers.get(readerName);
			if (reader == null) {
				reader = createReader(readerName);
				// 先注册再初始化：初始化数据库时已需要通过本类取得读取器
				readers.put(readerName, reader);
			}
			reader.initConfig(node);
		}
	}

	public static ConfigReader getReaderByName(String name) {
		return readers.get(name);
	}

	public static ConfigSimpleReader getSimpleReader() {
		return (ConfigSimpleReader) getReaderByName(ConfigReader.CONFIG_INIT_READER_NAME);
	}

	private static ConfigReader createReader(String readerName) {
		if (ConfigReader.CONFIG_INIT_READER_NAME.equals(readerName)) {
			return new ConfigSimpleReader();
		}
		// Only the config-simple tag has a reader class; any other name fails here, after its file
		// has already been parsed and the node found.
		throw new IllegalArgumentException("unknown config reader: " + readerName);
	}

	private static Document parse(String path) throws Exception {
		InputStream in;
		if (path.startsWith(CLASSPATH_PREFIX)) {
			String resource = path.substring(CLASSPATH_PREFIX.length());
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource.startsWith("/") ? resource.substring(1) : resource);
			if (in == null) {
				throw new IllegalArgumentException("config file not found: " + path);
			}
		} else {
			in = new FileInputStream(path);
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private static Node findReaderNode(Document doc, String readerName) {
		Node root = doc.getDocumentElement();
		if (root.getNodeName().equals(readerName)) {
			return root;
		}
		return ConfigXmlUtils.getNodeFirstChildNode(root, readerName);
	}
}
