/*
 * Adds documents to one Solr server and deletes documents from it. Each overload that sends a
 * request and takes a commit flag runs the request and then, in a finally block, issues a soft
 * commit when the flag is true. That commit is therefore attempted even if the request threw.
 * Overloads without the flag pass false and leave visibility to commitWithinMs or a later commit()
 * call. Null, empty or blank input returns without any request.
 */
package com.selvivel.common.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.common.SolrInputDocument;

public class Indexer {

	private static final String SOLR_DOCUMENT_UNIQUE_KEY = "id";

	private static final int DELETE_SIZE_LIMIT = 1000;

	private static final int DELETE_COMMIT_MS = 60000;

	/**
	 * Overloads without a commit argument pass this value, so they never commit on their own.
	 */
	private static final boolean DEFAULT_COMMIT = false;

	private final SolrServer solrServer;

	public Indexer(SolrServer solrServer) {

		this.solrServer = solrServer;
	}

	public void add(SolrInputDocument doc) throws Exception {
		add(doc, DEFAULT_COMMIT);
	}

	public void add(SolrInputDocument doc, boolean commit) throws Exception {
		if (doc == null) {
			return;
		}
		try {
			solrServer.add(doc);
		} finally {
			if (commit) {
				commit();
			}
		}
	}

	public void add(SolrInputDocument doc, int commitWithinMs)
			throws Exception {
		add(doc, commitWithinMs, DEFAULT_COMMIT);
	}

	public void add(SolrInputDocument doc, int commitWithinMs, boolean commit)
			throws Exception {
		if (doc == null) {
			return;
		}
		try {
			// commitWithinMs asks Solr to make the document visible within that many milliseconds,
			// without an explicit commit.
			solrServer.add(doc, commitWithinMs);
		} finally {
			if (commit) {
				commit();
			}
		}
	}

	public void addDocuments(Iterator<SolrInputDocument> docIterator)
			throws Exception {

		addDocuments(docIterator, DEFAULT_COMMIT);
	}

	public void addDocuments(Iterator<SolrInputDocument> docIterator,
			boolean commit) throws Exception {

		if (docIterator == null || !docIterator.hasNext()) {
			return;
		}
		// The iterator is drained into a list, so all documents go out in a single add request.
		Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		while (docIterator.hasNext()) {
			docs.add(docIterator.next());
		}
		addDocuments(docs, commit);
	}

	public void addDocuments(Collection<SolrInputDocument> docs)
			throws Exception {

		addDocuments(docs, DEFAULT_COMMIT);
	}

	public void addDocuments(Collection<SolrInputDocument> docs, boolean commit)
			throws Exception {

		if (docs == null || docs.isEmpty()) {
			return;
		}
		try {
			solrServer.add(docs);
		} finally {
			if (commit) {
				commit();
			}
		}
	}

	public void deleteByQuery(String field, Collection<String> fieldValues)
			throws Exception {

		deleteByQuery(field, fieldValues, DEFAULT_COMMIT);
	}

	public void deleteByQuery(String field, Collection<String> fieldValues,
			boolean commit) throws Exception {

		// Null or empty value collections are ignored without any request, as in deleteById.
		if (fieldValues == null || fieldValues.isEmpty()) {
			return;
		}
		List<String> fValues = convert(fieldValues);
		// Values for the id field become one deleteById request; any other field is deleted
		// through field queries.
		if (SOLR_DOCUMENT_UNIQUE_KEY.equals(field)) {
			// deleteById
			deleteById(fieldValues, commit);
		} else {
			// deleteByQuery, in batches of DELETE_SIZE_LIMIT values
			while (fieldValues.size() > DELETE_SIZE_LIMIT) {
				// Batches are views into fValues. With 2500 values the loop sends two queries of
				// 1000 values and exits with 500 left for the final call. When commit is true, a
				// commit follows each batch.
				List<String> limitedValues = fValues.subList(0,
						DELETE_SIZE_LIMIT);
				deleteByQuery(getQuery(field, limitedValues), commit);
				fValues = fValues.subList(DELETE_SIZE_LIMIT, fValues.size());
				fieldValues = fValues;
			}
			deleteByQuery(getQuery(field, fieldValues), commit);
		}
	}

	public void deleteById(Collection<String> ids) throws Exception {

		deleteById(ids, DEFAULT_COMMIT);
	}

	public void deleteById(Collection<String> ids, boolean commit)
			throws Exception {

		if (ids == null || ids.size() == 0) {
			return;
		}
		try {
			solrServer.deleteById(convert(ids));
		} finally {
			if (commit) {
				commit();
			}
		}
	}

	/**
	 * A List is returned as is, so deleteByQuery's subList calls are views over the caller's list;
	 * any other collection is copied in iteration order.
	 */
	private <E> List<E> convert(Collection<E> collection) {
		List<E> list = null;
		if (collection instanceof List<?>) {
			list = (List<E>) collection;
		} else {
			list = new ArrayList<E>(collection);
		}
		return list;
	}

	/**
	 * Values are joined by spaces unescaped; callers pass at least one value.
	 */
	private String getQuery(String field, Collection<String> fieldValues) {

		// For example, field Tag with values [a, b] gives Tag:(a b); the opening "Tag:(" is
		// written together with the first value.
		StringBuilder sb = null;
		for (String fieldValue : fieldValues) {
			if (sb == null) {
				sb = new StringBuilder(field + ":(");
			} else {
				sb.append(" ");
			}
			sb.append(fieldValue);
		}
		sb.append(")");
		return sb.toString();
	}

	public void deleteById(String id) throws Exception {

		deleteById(id, DEFAULT_COMMIT);
	}

	public void deleteById(String id, boolean commit) throws Exception {
		if (StringUtils.isBlank(id)) {
			return;
		}
		try {
			solrServer.deleteById(id);
		} finally {
			if (commit) {
				commit();
			}
		}
	}

	public void deleteByQuery(String query) throws Exception {

		deleteByQuery(query, DEFAULT_COMMIT);
	}

	public void deleteByQuery(String query, boolean commit) throws Exception {

		if (StringUtils.isBlank(query)) {
			return;
		}
		try {
			solrServer.deleteByQuery(query);
		} finally {
			if (commit) {
				commit();
			}
		}
	}

	public void commit() throws Exception {

		// Soft commit that waits for neither a flush nor a new searcher, so changes become
		// searchable without waiting for a durable write.
		solrServer.commit(false, false, true);
	}

	public void shutDown() {

		solrServer.shutdown();
	}
}
