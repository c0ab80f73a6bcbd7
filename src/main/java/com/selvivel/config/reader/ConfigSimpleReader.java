package com.selvivel.config.reader;

import com.selvivel.common.IpUtils;
import com.selvivel.common.config.PjaDefaultConfigInitializer;
import com.selvivel.common.db.PjaDbManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * 读取由parameter标记（name/value属性）组成的简单格式配置文件的配置读取器
 * 
 */
@SuppressWarnings("deprecation")
public class ConfigSimpleReader extends ConfigReader {
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigSimpleReader.class);

	/**
	 * 基础参数的标记
	 */
	private static final String SIMPLE_TAG_NAME = "parameter";
	/**
	 * 基础参数中key名称的属性
	 */
	private static final String SIMPLE_CONFIG_KEY_ATTR = "name";
	/**
	 * 基础参数中值所在的属性
	 */
	private static final String SIMPLE_CONFIG_VALUE_ATTR = "value";

	/**
	 * 返回领域配置信息
	 */
	private static final String DOMAIN = "domain";
	/**
	 * 返回服务配置信息
	 */
	private static final String SERVICE = "service";

	/**
	 * Every getter reads this one Properties. Keys loaded later overwrite earlier ones, and
	 * setValue and getConfigToProperties expose the same mutable object.
	 */
	private Properties properties = new Properties();

	/**
	 * Guards initDbConnection, so a later initConfig on the same reader never re-initialises the
	 * database even if the settings changed.
	 */
	private boolean initedDb = false;

	/**
	 * 初始化config配置值以及数据库（如果有），将配置值生成properties
	 */
	@Override
	protected void initConfig(Node rootNode) {
		// 返回领域配置信息
		initParameterAndValue(rootNode, DOMAIN);
		// 返回服务配置信息
		initParameterAndValue(rootNode, SERVICE);
		// 返回基础配置信息
		initParameterAndValue(rootNode, null);

		// Substitution runs only after all three sections are loaded, so a ${} reference can point
		// at a key defined in any section.
		replaceVariables();
		// 根据新加载的配置信息初始化数据库连接（只初始化一次）
		initDbConnection();
	}

	/**
	 * <pre>
	 * 返回对应的参数和值
	 * &lt;parameter name="KeySuffix" value="quota"/&gt;
	 * </pre>
	 * 
	 * @param rootNode
	 *            根节点
	 * @param childNodeName
	 *            子节点名称
	 */
	private void initParameterAndValue(Node rootNode, String childNodeName) {

		// A null name reads parameter tags directly under the root. Because the base section is
		// loaded last, its values override any domain or service value with the same key.
		if (childNodeName != null) {
			rootNode = ConfigXmlUtils.getNodeFirstChildNode(rootNode, childNodeName);
		}
		if (rootNode == null) {
			return;
		}

		List<Node> nodeList = ConfigXmlUtils.getNodeChildNode(rootNode, SIMPLE_TAG_NAME);
		for (Node node : nodeList) {

			// If the name attribute is missing the key is null, and Properties.setProperty throws
			// NullPointerException. If the value attribute is missing, the same exception is
			// thrown.
			properties.setProperty(
					ConfigXmlUtils.getAttributeFromNode(node, SIMPLE_CONFIG_KEY_ATTR),
					ConfigXmlUtils.getAttributeFromNode(node, SIMPLE_CONFIG_VALUE_ATTR));
		}
	}

	/**
	 * <pre>
	 * 将配置文件中的${}变量用配置文件中的取值代替
	 * </pre>
	 */
	private void replaceVariables() {

		// The reluctant group stops at the first closing brace, so "${a}/${b}" yields the
		// references a and b separately.
		Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
		Matcher m;
		// A reference is replaced only once its value holds no reference itself; each pass resolves
		// one more level, and no chain without a cycle is longer than the number of keys.
		for (int pass = 0; pass < properties.size(); pass++) {
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				if (entry.getValue() instanceof String) {
					String value = entry.getValue().toString();
					m = p.matcher(value);

					while (m.find()) {
						String skey = m.group(1);
						String svalue = properties.getProperty(skey);
						if (svalue != null && p.matcher(svalue).find()) {
							continue;
						}
						// Plain text on both sides, so '$' or '\' in the value is copied as is.
						value = value.replace("${" + skey + "}", svalue == null ? "null" : svalue);
					}
					// Writing back through the entry is legal during iteration because it changes
					// no structure.
					entry.setValue(value);
				}
			}
		}
	}

	/**
	 * 加入数据库配置项，并初始化数据库连接
	 */
	private void initDbConnection() {
		// Both as_db_driver and as_app_name must be set. The connection is made at most once per
		// reader instance.
		if (checkHasDbConfig(properties) && !initedDb) {
			PjaDefaultConfigInitializer.initPjaConfigAndDb(properties);
			initedDb = true;
			// This must run after initPjaConfigAndDb, because it queries the work database that
			// the call sets up.
			initServerId();
		}
	}

	/**
	 * 如果没有ServerId，则根据应用名和主机名从ConfigServerId表中读取ServerId
	 */
	private void initServerId() {
		// A ServerId set explicitly in the config always takes precedence over the table lookup.
		if (getValue("ServerId") != null) {
			return;
		}
		PjaDbManager workdb = PjaDbManager.getWorkDb(false);
		if (workdb == null) {
			return;
		}
		String sql = "Select ServerId from ConfigServerId where AppName = ? And HostName = ?";
		String appName = getValueStr("as_app_name");
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			String serverId = workdb.executeScalarString(sql, new Object[]{appName, hostName});
			if (serverId != null) {
				properties.setProperty("ServerId", serverId);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * 判断是否具备数据库连接参数
	 * </pre>
	 * 
	 * @param properties
	 *            .
	 * @return
	 */
	private boolean checkHasDbConfig(Properties properties) {
		// The parameter is ignored; the check reads the instance properties through getValue.
		if (getValue("as_db_driver") != null && getValue("as_app_name") != null) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * 返回配置信息，没有时返回null
	 * 
	 * @param key
	 *            .
	 * @return
	 */
	@Override
	public Object getValue(String key) {
		return properties.getProperty(key);
	}

	/**
	 * 
	 * 提供默认值
	 * 
	 * @param key
	 *            .
	 * @param defaultValue
	 *            .
	 * @return
	 */
	@Override
	public Object getValue(String key, Object defaultValue) {
		// A default is converted with toString, so a non-String default comes back as its text,
		// not as the original object.
		return properties.getProperty(key, defaultValue == null ? null : defaultValue.toString());
	}

	/**
	 * 返回配置文件中给定的ServerId，如果没有给定，则返回机器名或IP（取网卡名）
	 * 
	 * @return configServerId
	 */
	public String getServerId() {
		// Fallback order: the configured ServerId, then the host name, then the eth0 address, then
		// eth1, then "undefined". The result is never null.
		String configServerId = getValueStr("ServerId");

		if (configServerId == null) {
			try {
				configServerId = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				LOGGER.error(e.getMessage(), e);
				e.printStackTrace();
			}
			configServerId = configServerId != null ? configServerId : IpUtils
					.getIPv4IP("eth0");
			configServerId = configServerId != null ? configServerId : IpUtils
					.getIPv4IP("eth1");
		}
		configServerId = configServerId != null ? configServerId : "undefined";
		return configServerId;
	}

	/**
	 * 获取服务名称对应的配置值
	 * 
	 * @param serviceName
	 * @return .
	 */
	public String getService(String serviceName) {
		return getValueStr(serviceName);
	}

	/**
	 * 是否为windows系统
	 * 
	 * @return .
	 */
	public boolean isWindows() {
		Properties systemProperties = System.getProperties();
		String osName = systemProperties.getProperty("os.name");
		return osName.startsWith("win") || osName.startsWith("Win");
	}

	/**
	 * 返回是否为开发模式
	 * 
	 * @return .
	 */
	public boolean isDev() {
		// If DevModel is absent this returns true. Any value other than "true" (case-insensitive)
		// means false.
		return Boolean.valueOf(getValue("DevModel", "true").toString());
	}

	/**
	 * 匹配条件的key的值，返回列表
	 * 
	 * @param key_regexp
	 * @return .
	 */
	@Override
	public KeyValue[] getValues_regexp(String key_regexp) {
		if (key_regexp == null || key_regexp.length() == 0) {
			return new KeyValue[0];
		}
		List<KeyValue> res = new ArrayList<KeyValue>();
		Pattern p = Pattern.compile(key_regexp);
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			String key = entry.getKey().toString();
			// matches() needs the whole key to match, not just a substring. An invalid expression
			// throws PatternSyntaxException.
			if (p.matcher(key).matches()) {
				res.add(new KeyValue(entry.getKey().toString(), entry.getValue()));
			}
		}
		return res.toArray(new KeyValue[0]);
	}

	/**
	 * 匹配前缀的key的值，返回列表
	 * 
	 * @param keyPrefix
	 * @return .
	 */
	@Override
	public KeyValue[] getValues_Prefix(String keyPrefix) {
		if (keyPrefix == null || keyPrefix.length() == 0) {
			return new KeyValue[0];
		}
		List<KeyValue> res = new ArrayList<KeyValue>();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			String key = entry.getKey().toString();
			if (key.startsWith(keyPrefix)) {
				res.add(new KeyValue(key, entry.getValue()));
			}
		}

		return res.toArray(new KeyValue[0]);
	}

	/**
	 * 根据key字段，获取对应的值以，进行分割，生成对应的对象列表
	 * 
	 * @param key
	 */
	@Override
	public Object[] getValues(String key) {
		if (key == null) {
			return new Object[0];
		}

		String value = properties.getProperty(key);
		if (value == null) {
			return new Object[0];
		}
		// Pieces are not trimmed. Trailing empty pieces are dropped by String.split, so "a,b,"
		// gives [a, b].
		return value.split(",");
	}

	/**
	 * 返回应用名称
	 * 
	 * @return .
	 */
	public String getAppName() {
		return getValueStr("as_app_name");
	}

	/**
	 * 返回Properties对象
	 */
	@Override
	public Properties getConfigToProperties() {
		return properties;
	}

	/**
	 * 返回字符串，没有时返回null
	 * 
	 * @param key
	 * @return .
	 */
	public String getValueStr(String key) {
		Object obj = getValue(key);
		return obj == null ? null : obj.toString();
	}

	/**
	 * <pre>
	 * 带默认值的获取ValueStr
	 * </pre>
	 * 
	 * @param key
	 * @param defaultValue
	 * @return .
	 */
	public String getValueStr(String key, String defaultValue) {
		// The default is only returned when the key is absent. With a null default and an absent
		// key, toString throws NullPointerException.
		return getValue(key, defaultValue).toString();
	}

	/**
	 * 返回整型或者空，正常配置调用getIntegerWithException
	 * 
	 * @param key
	 * @return .
	 * @see 
	 *      #getIntegerWithException(String key)
	 */
	public Integer getValueInt(String key) {
		Object obj = getValue(key);
		// A non-numeric value throws NumberFormatException rather than returning null. The other
		// typed getters parse in the same way.
		return obj == null ? null : Integer.valueOf(obj.toString());
	}

	/**
	 * 指定默认值的int值返回
	 * 
	 * @param key
	 * @param defaultValue
	 * @return .
	 */
	public int getValueInt(String key, int defaultValue) {
		Object obj = getValue(key);
		return obj == null ? defaultValue : Integer.valueOf(obj.toString());
	}

	/**
	 * 返回单精浮点型或者空
	 * 
	 * @param key
	 * @return .
	 */
	public Float getValueFloat(String key) {
		Object obj = getValue(key);
		return obj == null ? null : Float.valueOf(obj.toString());
	}

	/**
	 * 返回float值或指定默认值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return .
	 */
	public float getValueFloat(String key, float defaultValue) {
		Object obj = getValue(key);
		return obj == null ? defaultValue : Float.valueOf(obj.toString());
	}

	/**
	 * 返回双精浮点型或者空
	 * 
	 * @param key
	 * @return .
	 */
	public Double getValueDouble(String key) {
		Object obj = getValue(key);
		return obj == null ? null : Double.valueOf(obj.toString());
	}

	/**
	 * 返回double值或指定默认值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return .
	 */
	public double getValueDouble(String key, double defaultValue) {
		Object obj = getValue(key);
		return obj == null ? defaultValue : Double.valueOf(obj.toString());
	}

	/**
	 * 返回长整型或者null
	 * 
	 * @param key
	 * @return .
	 */
	public Long getValueLong(String key) {
		Object obj = getValue(key);
		return obj == null ? null : Long.valueOf(obj.toString());
	}

	/**
	 * 返回long型和指定默认值返回
	 * 
	 * @param key
	 * @param defaultValue
	 * @return .
	 */
	public long getValueLong(String key, long defaultValue) {
		Object obj = getValue(key);
		return obj == null ? defaultValue : Long.valueOf(obj.toString());
	}

	/**
	 * 返回boolean类型
	 * 
	 * @param key
	 * @return .
	 */
	public Boolean getValueBoolean(String key) {
		Object obj = getValue(key);
		return obj == null ? null : Boolean.valueOf(obj.toString());
	}

	/**
	 * 带默认值的返回
	 * 
	 * @param key
	 * @param defaultValue
	 * @return .
	 */
	public boolean getValueBoolean(String key, boolean defaultValue) {
		Object obj = getValue(key);
		return obj == null ? defaultValue : Boolean.valueOf(obj.toString());
	}

	/**
	 * <pre>
	 * 如果配置中没有key对应的值，则异常退出
	 * </pre>
	 * 
	 * @param key
	 * @return .
	 */
	public int getIntegerWithException(String key) {
		return checkNullWithException(key, getValueInt(key));
	}

	/**
	 * <pre>
	 * 如果配置中没有key对应的值，则异常退出
	 * </pre>
	 * 
	 * @param key
	 * @return .
	 */
	public float getFloatWithException(String key) {
		return checkNullWithException(key, getValueFloat(key));
	}

	/**
	 * <pre>
	 * 如果配置中没有key对应的值，则异常退出
	 * </pre>
	 * 
	 * @param key
	 * @return .
	 */
	public double getDoubleWithException(String key) {
		return checkNullWithException(key, getValueDouble(key));
	}

	/**
	 * <pre>
	 * 如果配置中没有key对应的值，则异常退出
	 * </pre>
	 * 
	 * @param key
	 * @return .
	 */
	public long getLongWithException(String key) {
		return checkNullWithException(key, getValueLong(key));
	}

	/**
	 * <pre>
	 * 如果配置中没有key对应的值，则异常退出
	 * </pre>
	 * 
	 * @param key
	 * @return .
	 */
	public boolean getBooleanWithException(String key) {
		return checkNullWithException(key, getValueBoolean(key));
	}

	/**
	 * <pre>
	 * 如果配置中没有key对应的值，则异常退出
	 * </pre>
	 * 
	 * @param key
	 * @return .
	 */
	public String getStringWithException(String key) {
		return checkNullWithException(key, getValueStr(key));
	}

	/**
	 * <pre>
	 * 如果所取返回值为空，则抛出异常
	 * </pre>
	 * 
	 * @param key
	 * @param value
	 */
	private <T> T checkNullWithException(String key, T value) {
		if (value == null) {
			// An unchecked exception, so callers are not forced to handle a missing required key.
			throw new RuntimeException("找不到key=" + key + "的value!");
		}
		return value;
	}
}
