/*
 * Holds process-wide configuration state in static fields. init loads ConfigReaderManager from a
 * file path, with classpath:config.xml as the default. initPjaConfigAndDb builds a PjaConfig and
 * passes it to PjaDbManager; given null properties, it reads them from the "config-simple" reader,
 * so init must run first. getPjaConfig throws until initPjaConfigAndDb has run. Runnables
 * registered with addShutdownHook are run by destroy.
 */
package com.selvivel.common.config;

import com.selvivel.common.db.PjaDbManager;
import com.selvivel.config.reader.ConfigReaderManager;

import java.util.LinkedList;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 类 <strong>PjaDefaultConfigInitializer</strong> 配置初始化类
 *                    用于将启动web和单元测试时所需的通用配置信息（如数据库配置、Memcache配置）加载到本地
 * 如有其他配置需要，请自行对ConfigReader类进行改造
 *   目前已加载所有类型配置如下：
 * 	数据库配置  PjaDefaultConfigInitializer.getPjaConfig().getDbConfig()
 * 	memcached配置 PjaDefaultConfigInitializer.getPjaConfig().getMcConfig()
 * 	tokyoTyrant配置 PjaDefaultConfigInitializer.getPjaConfig().getTtConfig()
 * </pre>
 *
 */
public class PjaDefaultConfigInitializer
{
    private final static String DEFAULT_CONFIG_FILE_PATH = "classpath:config.xml";
    
    private final static String DEFAULT_PJA_CONFIG_XML_TAG_NAME = "config-simple";
    
    private final static Logger LOGGER = LoggerFactory.getLogger(PjaDefaultConfigInitializer.class);
    
    private static PjaConfig config;
    
    /**
     * push and pop both work at the head of the list, so destroy runs hooks last-registered first.
     */
    private static LinkedList<Runnable> shutdownHooks = new LinkedList<Runnable>();
    
    /**
     * 初始化
     */
    public static void init(String configInitFilePath)
    {
        initConfigReaderManager(configInitFilePath);
    }
    
    public static void initPjaConfigAndDb(Properties pp){
    	config = newPjaConfig(pp);
        LOGGER.info("Initializing PjaDbManager...");
        PjaDbManager.init(config);
    	
    }
    
    
    public static void initConfigReaderManager(String configInitFilePath)
    {
        String configFilePath = configInitFilePath;
        
        // Null, empty and whitespace-only paths all fall back to the classpath default.
        if(StringUtils.isBlank(configFilePath))
            configFilePath = DEFAULT_CONFIG_FILE_PATH;
        
        LOGGER.info("<<PjaDefaultConfigInitializer>> -- configfilePath:" + configFilePath);
        LOGGER.info("Initializing ConfigReaderManager...");
        try
        {
        	// 加载Config文件并取出对应的Pja Config内容
        	ConfigReaderManager.init(configFilePath, com.selvivel.config.reader.ConfigReader.CONFIG_INIT_READER_NAME);
        }
        catch (Exception e)
        {
            // Loading failures are rethrown unchecked with the cause kept, so startup stops here.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
    private static PjaConfig newPjaConfig(Properties p)
    {
    	Properties properties = p;
    	
        // A null argument means the properties come from the already-loaded "config-simple"
        // reader.
        if(properties == null)
        {
            properties = ConfigReaderManager.getReaderByName(DEFAULT_PJA_CONFIG_XML_TAG_NAME).getConfigToProperties();
        }
        
        
        return new PjaConfig(properties);
    }
    
    /**
     * 获取初始化完毕后的配置对象
     * @return
     */
    public static PjaConfig getPjaConfig()
    {
        if(config == null)
        {
            throw new IllegalStateException("Haven't been init yet！");
        }
        
        return config;
    }
    
    public static void addShutdownHook(Runnable r)
    {
        shutdownHooks.push(r);
    }
    
    public static void destroy() throws Exception
    {
        Runnable shutdownHook;
        // Each hook is removed before it runs and any Throwable it throws is logged. One failing
        // hook therefore does not stop the rest, and the list is empty afterwards.
        while(!shutdownHooks.isEmpty())
        {
            shutdownHook = shutdownHooks.pop();
            try
            {
                shutdownHook.run();
            }
            catch (Throwable e)
            {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }
    
}
