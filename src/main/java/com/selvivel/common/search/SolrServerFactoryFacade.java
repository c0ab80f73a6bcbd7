/*
 * Hands out one cached Searcher and one cached Indexer per collection name, building each through
 * a SolrServerFactory whose class name comes from configuration: solr.CloudSolrServerFactory for
 * names that isCloudCollection accepts, solr.SolrServerFactory for all others. Both caches are
 * static maps shared by every caller. They are filled under a class-wide lock and emptied every
 * hour by a scheduler started at class load, so the next lookup builds a new instance. With
 * enableSolrCloudTest on, each new Searcher is wrapped in a proxy that replays its calls on a
 * second searcher in the background.
 */
package com.selvivel.common.search;

import com.selvivel.config.reader.ConfigReaderManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 外观模式简化了查询的外观接口，只是对外提供了接口。 优化了高并发下效率低的性能瓶颈。
 * </p>
 */
public class SolrServerFactoryFacade {

	private static final Logger LOGGER = LoggerFactory.getLogger(SolrServerFactoryFacade.class);

	/**
	 * 存储已经被实例的Searcher
	 */
	private static Map<String, Searcher> key2Searchers = new ConcurrentHashMap<String, Searcher>();
	
	/**
	 * Indexers keyed by collection name; like the searcher map, entries stay until the hourly
	 * clear or forever after shutdown.
	 */
	private static Map<String, Indexer> key2Indexers = new ConcurrentHashMap<String, Indexer>();

	/**
	 * A single thread, used only for the hourly clear scheduled below.
	 */
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	/** 定时刷新 */
	static {
		// First run comes one hour after class load, then every hour. Clearing only removes the
		// map entries; callers already holding a searcher or indexer keep using it.
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				key2Indexers.clear();
				key2Searchers.clear();
			}
		}, 1, 1, TimeUnit.HOURS);
	}
	
	/**
	 * 获取一个searcher对象 ，不存在则 通过给定的collectionName 创建 searcher
	 * 
	 * @param collectionName
	 * @return
	 * @throws Exception 
	 */
	public static Searcher getDefaultServerSearcher(String collectionName) throws Exception {
		SolrServerFactory solrServerFactory;
		// A new factory is built by reflection on each call; getSearcher ignores it when the name
		// is already cached.
		if (SolrConstants.isCloudCollection(collectionName)) {
			solrServerFactory = createCloudSolrServerFactory();
			return getSearcher(collectionName, solrServerFactory);
		}else {
			solrServerFactory = createDefaultSolrServerFactory();
			return getSearcher(collectionName, solrServerFactory);
		}
	}
	
	/**
	 * 根据collection名称获取Seacher
	 * @param collectionName
	 * @param solrServerFactory
	 * @return
	 */
	public static Searcher getSearcher(String collectionName, SolrServerFactory solrServerFactory) {
		// The lock-free read serves the common hit. Only a miss takes the class lock, and the
		// second get inside it stops two threads that missed together from both building a
		// searcher. The key is the name alone, so on a hit the factory argument is not used.
		Searcher searcher = key2Searchers.get(collectionName);
		// 这里使用双重锁判断法 提高查询性能
		if (searcher == null) {
			synchronized (SolrServerFactoryFacade.class) {
				searcher = key2Searchers.get(collectionName);
				if (searcher == null) {
					searcher = createSearcher(solrServerFactory, collectionName);
					key2Searchers.put(collectionName, searcher);
				}
			}
		}
		return searcher;
	}

	/**
	 * 创建一个 SearchServer，并包装上Test性能的Proxy
	 * @param solrServerFactory
	 * @param collectionName
	 * @return
	 */
	private static Searcher createSearcher(SolrServerFactory solrServerFactory,	String collectionName) {
		Searcher searcher = new DefaultSearcher(solrServerFactory.createSolrServer(collectionName));
		// Read each time a searcher is created, so a change to the flag affects only searchers
		// built after it.
		boolean enableSolrCloudTest = ConfigReaderManager.getSimpleReader().getValueBoolean("enableSolrCloudTest", false);
		if(enableSolrCloudTest){
			// The replay target always comes from CloudSolrServerFactory, whether or not the
			// collection is a cloud one.
			Searcher testSearcher = new DefaultSearcher(new CloudSolrServerFactory().createSolrServer(collectionName));
			// The proxy implements only the interfaces DefaultSearcher declares, so the cast works
			// only while Searcher is among them.
			searcher = (Searcher)Proxy.newProxyInstance(searcher.getClass().getClassLoader(), searcher.getClass().getInterfaces(), new TestSearcherInvocationHandler(searcher, testSearcher));
		}
		
		return searcher;
	}
	
	/**
	 * Invoke method on second SolrCloud
	 * 
	 */
	private static class TestSearcherInvocationHandler implements InvocationHandler {
		
		private final Searcher searcher;
		private final Searcher testSearcher;
		/**
		 * Each handler has its own cached pool; replay tasks reuse idle threads or start new ones.
		 */
		private Executor executor = Executors.newCachedThreadPool(); 
		
		TestSearcherInvocationHandler(Searcher searcher, Searcher testSearcher) {
			this.searcher = searcher;
			this.testSearcher = testSearcher;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] arg) throws Throwable { 
			//使用invoke方法处理每个方法调用
			executor.execute(new TestThread(testSearcher, method, arg));
			// Replay is queued before the primary call and never waited on; the primary's
			// exceptions reach the caller unwrapped, as from the searcher itself.
			try {
				return method.invoke(searcher, arg);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
	
	/**
	 * Test SolrCloudServer性能， 防止出现性能问题
	 * 
	 */
	private static class TestThread implements Runnable{
		private final Searcher testSearcher;
		private final Method method;
		private final Object[] arg;
		
		TestThread(Searcher testSearcher, Method method, Object[] arg){
			this.testSearcher = testSearcher;
			this.method = method;
			this.arg = arg;
		}
		
		@Override
		public void run() {
			try{
				// Uses the same Method and argument array as the primary call; any failure is
				// logged at debug level and never reaches the proxy's caller.
				method.invoke(testSearcher, arg);
			}catch(Exception ex){
				LOGGER.debug(ex.getMessage(), ex);
			}
		}
		
	}

	/**
	 * 获取一个Indexer， 根据collectionName
	 * @param collectionName
	 * @return
	 * @throws Exception 
	 */
	public static Indexer getDefaultServerIndexer(String collectionName) throws Exception {
		SolrServerFactory solrServerFactory;
		if (SolrConstants.isCloudCollection(collectionName)) {
			solrServerFactory = createCloudSolrServerFactory();
			return getIndexer(collectionName, solrServerFactory);
		}else {
			solrServerFactory = createDefaultSolrServerFactory();
			return getIndexer(collectionName, solrServerFactory);
		}
	}
	
	/**
	 * 根据collectionName 获取Indexer，不存在则创建
	 * @param collectionName
	 * @param solrServerFactory
	 * @return
	 */
	public static Indexer getIndexer(String collectionName, SolrServerFactory solrServerFactory) {
		// Same double-checked lookup as getSearcher, but without the test proxy: the Indexer wraps
		// the factory's SolrServer directly.
		Indexer indexer = key2Indexers.get(collectionName);
		if (indexer == null) {
			synchronized (SolrServerFactoryFacade.class) {
				indexer = key2Indexers.get(collectionName);
				if (indexer == null) {
					indexer = new Indexer(solrServerFactory.createSolrServer(collectionName));
					key2Indexers.put(collectionName, indexer);
				}
			}
		}
		return indexer;
	}
	
	
	/**
	 * 创建一个独立SolrServer的装饰Server
	 * @return
	 * @throws Exception 
	 */
	private static SolrServerFactory createDefaultSolrServerFactory() throws Exception {
		// The property must hold a fully qualified class name; if it is blank or missing,
		// createSolrServerFactory throws IllegalArgumentException.
		String clazz = ConfigReaderManager.getSimpleReader().getValueStr("solr.SolrServerFactory");
		return createSolrServerFactory(clazz);
	}
	
	/**
	 * 创建一个CloudSolrServer的装饰Server
	 * @return
	 * @throws Exception 
	 */
	private static SolrServerFactory createCloudSolrServerFactory() throws Exception {
		final String clazz = ConfigReaderManager.getSimpleReader().getValueStr("solr.CloudSolrServerFactory");
		return createSolrServerFactory(clazz);
	}

	/**
	 * 创建一个SolrServer的装饰Server
	 * @param clazz
	 * @return
	 * @throws Exception 
	 */
	private static SolrServerFactory createSolrServerFactory(String clazz) throws Exception {
		if(StringUtils.isBlank(clazz)){
			throw new IllegalArgumentException("clazz is null!");
		}
		// The class needs an accessible no-argument constructor. Lookup and instantiation
		// exceptions pass up through the getDefaultServer methods, which declare throws Exception.
		return (SolrServerFactory) Class.forName(clazz).newInstance();
	}
	
	/**
	 * 关闭所有的Searcher和Indexer
	 */
	public static void shutdown() {
		// Each shutdown is guarded separately so one failure does not stop the rest; the maps are
		// not cleared afterwards. The scheduler of the hourly clear stops too.
		scheduler.shutdown();
		for(Searcher searcher : key2Searchers.values()){
			try {
				searcher.shutdown();
			} catch (Exception e) {
				LOGGER.error(null, e);
			}
		}
		
		for(Indexer indexer : key2Indexers.values()){
			try {
				indexer.shutDown();
			} catch (Exception e) {
				LOGGER.error(null, e);
			}
		}
	}
	
}
