/*
 * Reads connection settings from a DOM Element, expected to be the root of the layout shown above.
 * The element is set through setConfigElement, which must be called before any load method. Each
 * section is found by tag name anywhere under that element, and only its first occurrence is used.
 * Databases share the settings of the first pool element, and only entries with enabled="true" are
 * kept. The memcached, tokyotyrant and redis sections each map a node's name attribute to its
 * servers attribute.
 */
package com.selvivel.common.config;

import com.selvivel.common.db.DbConnectionInfo;
import com.selvivel.common.db.DbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * XML类型的配置加载类，已弃用
 * 参似配置文件格式如下：
 * <config>
 * 	<dbConfig>
 * 		<pool>
 * 			<!-- 是否开启自动提交： false | true -->
 * 			<autoCommitOnClose value="false"/>
 *
 * 			<!-- 是否开启事务： false | true -->
 * 			<disableConnectionTracking value="false"/>
 *
 * 			<!-- 驱动名称（不要修改） -->
 * 			<driver value="com.mysql.jdbc.Driver"/>
 *
 * 			<!-- 最小连接数 -->
 * 			<poolMin value="1"/>
 *
 * 			<!-- 超时设置 -->
 * 			<checkoutTimeout value="25000"/>
 *
 * 			<!-- 空闲测试 -->
 * 			<idleConnectionTestPeriod value="36000"/>
 *
 * 			<!-- 空闲时间 -->
 * 			<maxIdleTime value="10800"/>
 *
 * 			<!-- 测试 -->
 * 			<preferredTestQuery value="SELECT 1;"/>
 * 			<testConnectionOnCheckin value="false"/>
 * 		</pool>
 * 		<db name="dbName1" enabled="true" poolMax="5">
 * 			<connectionString value="jdbc:mysql://db.example:3306/dbname?useUnicode=true&amp;characterEncoding=utf8"/>
 * 			...
 * 		</db>
 * 		<db name="dbName2" enabled="true" poolMax="5">
 * 			<connectionString value="jdbc:mysql://db.example:3306/dbname?useUnicode=true&amp;characterEncoding=utf8"/>
 * 			...
 * 		</db>
 * 		...
 * 	</dbConfig>
 * 	<memcached>
 * 		<node name="mcNodeName" servers="host1:port1 host2:port2" />
 * 		...
 * 	</memcached>
 * 	<tokyotyrant>
 * 		<node name="ttName" servers="host1:port1" />
 * 		...
 * 	</tokyotyrant>
 * 	<config>
 * 		<propertyName1 value="propertyValue1" />
 * 		...
 * 	</config>
 * </config>
 * </pre>
 *
 */
@Deprecated
class XmlConfigReader implements ConfigReader
{
	
	private Element configDocElement;
	
	@Override
	public Map<String, DbInfo> loadDbConfig()
	{
		Map<String, DbInfo> dbs = new HashMap<String, DbInfo>();
        
        // dbConfig and pool are required. If either is absent, item(0) returns null and the next
        // getElementsByTagName call throws NullPointerException.
        Element dbConfigNode    = (Element) configDocElement.getElementsByTagName("dbConfig").item(0);
        Element poolNode        = (Element) dbConfigNode.getElementsByTagName("pool").item(0);
        
        String driver                     = getNodeAttributeValue(poolNode, "driver",                     "value");
        // A missing child element gives null and a present one without a value attribute gives "",
        // and Integer.parseInt rejects both. Every integer pool setting is therefore required,
        // while a missing testConnectionOnCheckin reads as false.
        int poolMin                        = Integer.parseInt(getNodeAttributeValue(poolNode, "poolMin",       "value"));
        int checkoutTimeout               = Integer.parseInt(getNodeAttributeValue(poolNode, "checkoutTimeout",    "value"));
        int idleConnectionTestPeriod      = Integer.parseInt(getNodeAttributeValue(poolNode, "idleConnectionTestPeriod", "value"));
        int maxIdleTime                   = Integer.parseInt(getNodeAttributeValue(poolNode, "maxIdleTime",          "value"));
        String preferredTestQuery         = getNodeAttributeValue(poolNode, "preferredTestQuery",  "value");
        boolean testConnectionOnCheckin   = Boolean.parseBoolean(getNodeAttributeValue(poolNode, "testConnectionOnCheckin", "value"));
        
        // getElementsByTagName searches all descendants in document order, so db elements at any
        // depth under dbConfig are included.
        NodeList dbNodeList = dbConfigNode.getElementsByTagName("db");

		//对所有数据库配置项进行遍历，初始化所有参数和配置
        for (int dbCount=0; dbCount<dbNodeList.getLength(); dbCount++)
        {
            Element dbNode                     = (Element) dbNodeList.item(dbCount);
            String dbName                      = dbNode.getAttribute("name");
			// Only "true", in any letter case, enables a db; a missing attribute reads as "" and
			// disables it. poolMax is parsed before the enabled check, so even a disabled db needs
			// a numeric poolMax.
			boolean enabled                   = Boolean.parseBoolean(dbNode.getAttribute("enabled"));
			int poolMax                        = Integer.parseInt(dbNode.getAttribute("poolMax"));
			String startRoundAttrVal          = dbNode.getAttribute("startRound");
			// A missing startRound reads as "" and means 0, while startRound="2" gives 2.
			int startRound                     = !StringUtils.isEmpty(startRoundAttrVal) ? Integer.parseInt(startRoundAttrVal) : 0;
			
			if(enabled)
			{
                NodeList connNodeList = dbNode.getElementsByTagName("connectionString");

                ArrayList<DbConnectionInfo> connList = new ArrayList<DbConnectionInfo>();
                // Each connectionString element becomes one DbConnectionInfo that carries the
                // shared pool settings and this db's poolMax. A db with none gets an empty list.
                for(int dbNodeCount = 0 ; dbNodeCount < connNodeList.getLength() ; dbNodeCount ++)
                {
                    Element connNode = (Element) connNodeList.item(dbNodeCount); 
                	
                    DbConnectionInfo connInfo = new DbConnectionInfo();
                	
                	connInfo.connectionString         = connNode.getAttribute("value");
                	connInfo.driver                   = driver;
                	connInfo.poolMin                   = poolMin;
                	connInfo.poolMax                   = poolMax;
                	connInfo.checkoutTimeout          = checkoutTimeout;
                	connInfo.idleConnectionTestPeriod = idleConnectionTestPeriod; 
                	connInfo.maxIdleTime              = maxIdleTime;
                	connInfo.preferredTestQuery       = preferredTestQuery;
                	connInfo.testConnectionOnCheckin  = testConnectionOnCheckin;
                	
                	connList.add(connInfo);
                }
                
                // When enabled dbs share a name, the last one wins.
                dbs.put(dbName, new DbInfo(startRound, connList));
			}
        }
		
		return dbs;
	}

	@Override
	public Map<String, String> loadMcConfig()
	{
		Map<String, String> mcs = new HashMap<String, String>();
		
        // Unlike tokyotyrant and redis, the memcached section is required. When it is absent,
        // item(0) returns null and getElementsByTagName throws NullPointerException.
        Element mcConfigNode        = (Element) configDocElement.getElementsByTagName("memcached").item(0);
        NodeList mcNodeList         = mcConfigNode.getElementsByTagName("node");
        for (int mcCount=0; mcCount<mcNodeList.getLength(); mcCount++)
        {
            Element mcNode      = (Element) mcNodeList.item(mcCount);
            String name         = mcNode.getAttribute("name");
            String servers      = mcNode.getAttribute("servers");
            
            // The servers string is stored unsplit, e.g. "host1:port1 host2:port2", and a repeated
            // name keeps the last value.
            mcs.put(name, servers);
        }
		
		return mcs;
	}

	@Override
	public Map<String, String> loadTtConfig()
	{
		Map<String, String> tts = new HashMap<String, String>();
		
        Element ttConfigNode    = (Element) configDocElement.getElementsByTagName("tokyotyrant").item(0);
        
        // Without a tokyotyrant section the map is empty.
        if(ttConfigNode != null)
        {
            NodeList ttNodeList = ttConfigNode.getElementsByTagName("node");
            for (int ttCount=0; ttCount<ttNodeList.getLength(); ttCount++)
            {
                Element ttNode      = (Element) ttNodeList.item(ttCount);
                String name         = ttNode.getAttribute("name");
                String servers      = ttNode.getAttribute("servers");
                
                tts.put(name, servers);
            }
        }
		
		return tts;
	}

	@Override
	public void setConfigElement(Object configElement)
	{
		this.configDocElement = (Element) configElement;
	}
	
	/**
	 * Returns the attribute of the first descendant with the given tag name. If no such element
	 * exists, it prints a message to stdout and returns null. If the element exists but lacks the
	 * attribute, it returns "" instead.
	 */
	private String getNodeAttributeValue(Element elem, String nodeName, String attrName)
    {
        NodeList nl = elem.getElementsByTagName(nodeName);
        if(nl!=null && nl.getLength()>0)
        {
            Element node = (Element) nl.item(0);
            return node.getAttribute(attrName);
        }
        else
        {
            System.out.printf("%s / %s not found", nodeName, attrName);
            return null;
        }
        
    }

	@Override
	public Map<String, String> loadOtherConfig()
	{
		throw new UnsupportedOperationException("Deprecated ConfigReader");
	}

	@Override
	public Map<String, Integer> loadTablePartUnit()
	{
		// Always an empty map, so no table part units come from this reader.
		return new HashMap<String, Integer>();
	}

	@Override
	public Map<String, String> loadRedisConfig()
	{
		Map<String, String> redis = new HashMap<String, String>();
		
        Element redisConfigNode    = (Element) configDocElement.getElementsByTagName("redis").item(0);
        
        // Without a redis section the map is empty.
        if(redisConfigNode != null)
        {
            NodeList redisNodeList = redisConfigNode.getElementsByTagName("node");
            for (int redisCount=0; redisCount<redisNodeList.getLength(); redisCount++)
            {
                Element redisNode      = (Element) redisNodeList.item(redisCount);
                String name         = redisNode.getAttribute("name");
                String servers      = redisNode.getAttribute("servers");
                redis.put(name, servers);
            }
        }
		
		return redis;
	}

	@Override
	public String loadUcConfig()
	{
		throw new UnsupportedOperationException();
	}
}
