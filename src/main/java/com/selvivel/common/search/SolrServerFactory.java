/*
 * Builds a SolrServer for a named collection; the facade loads implementations by class name.
 */
package com.selvivel.common.search;

import org.apache.solr.client.solrj.SolrServer;

public interface SolrServerFactory {
	
	/**
	 * 创建SolrServer，不可以为null
	 * @return
	 */
	SolrServer createSolrServer(String collection);

}
