/*
 * Builds a SolrJ HttpSolrServer for one collection. Each call creates a new HttpClient through
 * HttpClientUtil, wraps it in HttpClientWrapper and gives it 30-second connect and read timeouts.
 * The base URL is either the one passed to the constructor, shared by every collection, or, if
 * that was never set, a per-collection value read from configuration.
 */
package com.selvivel.common.search;

import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.http.client.HttpClientWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.HttpSolrServer;

public class SingleSolrServerFactory implements SolrServerFactory{
	
	private static final int  DEFAULT_TIMEOUT_MILLISEC = 30000; 
	
	private String  baseURL;
	
	/**
	 * Leaves baseURL null, so getBaseUrl reads each collection's URL from configuration.
	 */
	public SingleSolrServerFactory(){
		
	}
	
	public SingleSolrServerFactory(String baseURL){
		if(StringUtils.isBlank(baseURL)){
			throw new IllegalArgumentException("baseURL is blank!");
		}
		
		this.baseURL = baseURL;
	}

	@Override
	public SolrServer createSolrServer(final String collection) {
		 HttpClient client = HttpClientUtil.createClient(null);
		 client = new HttpClientWrapper(client);
		 
		 HttpClientUtil.setConnectionTimeout(client, DEFAULT_TIMEOUT_MILLISEC);
		 HttpClientUtil.setSoTimeout(client, DEFAULT_TIMEOUT_MILLISEC);
		 
		 return new HttpSolrServer(getBaseUrl(collection), client);
	}
	
	private String getBaseUrl(String collection){
		 String url = baseURL;
		 if(url == null){
			 // The collection name is appended to the key, so collection_gw is read from
			 // solr.SingleServer.BaseUrl.collection_gw.
			 url = ConfigReaderManager.getSimpleReader().getValueStr("solr.SingleServer.BaseUrl." + collection);
		 }
		 
		 if(StringUtils.isBlank(url)){
			 throw new IllegalArgumentException("baseURL is blank! collection=" + collection);
		 }
		 
		 return url;
	}
}
