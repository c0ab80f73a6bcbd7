/*
 * Reads a pair-query XML configuration and builds the list of PairQueryer objects by running each
 * configurator class the file names. init and reload both go through loadConfig, which parses the
 * file, stores its root node and path, and then lets every configurator read that same root.
 * getConvertor reads the stored root, so it needs a successful load first. newInstance is the
 * shared reflective factory that TablesConfigurator also uses.
 */
package com.selvivel.pairquery.config;

import com.selvivel.common.data.SimpleProperties;
import com.selvivel.pairquery.core.Configurator;
import com.selvivel.pairquery.core.Convertor;
import com.selvivel.pairquery.core.PairQueryer;
import com.selvivel.pairquery.xmlparser.TreeNode;
import com.selvivel.pairquery.xmlparser.TreeNodeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PairQueryConfigLoader {

	private final static String DEFAULT_PAIR_CONFIG_NAME = "classpath:pairconfig.xml";
	
	private String configFilePath;	//当前配置文件路径
    private TreeNode configRootNode = null;
	private Convertor convertor = null;
	
	public List<PairQueryer> init(String configFilePath) throws PairQueryConfigurationException {
		return this.loadConfig(configFilePath);
	}
	
	public List<PairQueryer> reload() throws PairQueryConfigurationException{
		return this.loadConfig(this.configFilePath);
	}
	
    private List<PairQueryer> loadConfig(String configFilePath) throws PairQueryConfigurationException {
    	
		// A null path, including a reload before any successful init, falls back to pairconfig.xml
		// on the classpath.
		if(configFilePath == null){
			configFilePath = DEFAULT_PAIR_CONFIG_NAME;
		}
		try{
			configRootNode = TreeNodeUtils.readXml(configFilePath);
		}catch(Exception e){
			throw new PairQueryConfigurationException(e.getMessage(), e);
		}
        // The path is stored only after the file has parsed, so a failed load leaves the earlier
        // root and path in place for the next reload.
        this.configFilePath = configFilePath;
        return this.loadConfigurations();
    }

	private List<PairQueryer> loadConfigurations() throws PairQueryConfigurationException {
		List<PairQueryer> pairQueryers = new ArrayList<PairQueryer>();
		Iterator<TreeNode> configuratorIterator = 
				TreeNodeUtils.findNodesByExpression(this.configRootNode, "init/configurators/configurator");
		if(configuratorIterator != null){
			while(configuratorIterator.hasNext()){
				TreeNode node = configuratorIterator.next();
				SimpleProperties properties = new SimpleProperties(TreeNodeUtils.findNodeProperties(node));
				String clazz = properties.getStringWithException("class");
				Configurator configurator;
				try{
					configurator = newInstance(Configurator.class, clazz);
				}catch(Exception e){
					throw new PairQueryConfigurationException("错误的class包路径配置！ \n" + node, e);
				}
				// Results are appended in the order the configurator nodes appear, and each
				// configurator receives the full root rather than just its own node.
				pairQueryers.addAll(configurator.doConfigure(configRootNode));
			}
		}
		return pairQueryers;
	}
	
	
	public Convertor getConvertor() {
		// Built on the first call and then kept, so a later reload does not replace it.
		if(this.convertor == null){
			TreeNode rootNode = this.getConfigRootNode();
			TreeNode convertorNode = TreeNodeUtils.findNodeByExpression(
					rootNode, "convertor");
			if(convertorNode == null){
				throw new RuntimeException("convertor结点配置错误，缺少convertor结点！");
			}
			String className = convertorNode.findAttribute("class");
			try{
				this.convertor = newInstance(Convertor.class, className);
			}catch (PairQueryConfigurationException e){
				throw new RuntimeException("错误的class包路径配置！" + convertorNode, e);
			}
		}
		return this.convertor;
	}
	
	public static <T> T newInstance(Class<T> clazz, String className) 
			throws PairQueryConfigurationException{
		Object classObject;
		try {
			// Requires a public no-argument constructor. A failure to find or build the class, or
			// an instance not assignable to clazz, becomes a PairQueryConfigurationException.
			classObject = Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new PairQueryConfigurationException(e.getMessage(), e);
		}
		try{
			return clazz.cast(classObject);
		}catch(Exception e){
			throw new PairQueryConfigurationException(
					String.format("Can not cast %s to %s!", classObject.getClass(), clazz), e);
		}
	}

	public TreeNode getConfigRootNode() {
		return configRootNode;
	}
}
