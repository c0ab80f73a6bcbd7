/*
 * Builds a SolrCloud client for one collection. The ZooKeeper address is read from configuration,
 * a wrapped HTTP client backs the load-balancing server, and the collection becomes the default
 * target for every request.
 */
package com.selvivel.common.search;

import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.http.client.HttpClientWrapper;

import org.apache.http.client.HttpClient;
import org.apache.solr.client.solrj.impl.CloudSolrServer;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.LBHttpSolrServer;

public class CloudSolrServerFactory implements SolrServerFactory {

	private static final int DEFAULT_TIMEOUT_MILLISEC = 5000;

	@Override
	public CloudSolrServer createSolrServer(String collection) {

		// The key is "solr.ZkHost." followed by the collection name, e.g. solr.ZkHost.items for
		// collection items.
		String zkHost = ConfigReaderManager.getSimpleReader()
				.getValueStr("solr.ZkHost." + collection);

		CloudSolrServer server;
		try {

			HttpClient httpClient = HttpClientUtil.createClient(null);
			httpClient = new HttpClientWrapper(httpClient);
			server = new CloudSolrServer(zkHost, new LBHttpSolrServer(
					httpClient));
		} catch (Exception e) {
			// Construction failures are rethrown unchecked with the zkHost value, so a bad
			// configuration entry shows up in the message.
			throw new IllegalArgumentException("zkHost=" + zkHost, e);
		}
		// The ZooKeeper client and connect timeouts and the HTTP connect and socket timeouts all
		// use the same five seconds.
		server.setZkClientTimeout(DEFAULT_TIMEOUT_MILLISEC);
		server.setZkConnectTimeout(DEFAULT_TIMEOUT_MILLISEC);
		server.getLbServer().setConnectionTimeout(DEFAULT_TIMEOUT_MILLISEC);
		server.getLbServer().setSoTimeout(DEFAULT_TIMEOUT_MILLISEC);
		server.setDefaultCollection(collection);
		return server;
	}
}
