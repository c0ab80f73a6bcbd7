/*
 * Serializable page of mapped search hits. Solr's numFound, start and maxScore are kept beside an
 * ArrayList of elements; DefaultSearcher copies the counts from the response and adds one element
 * for each returned document.
 */
package com.selvivel.common.search;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultDocumentList<E> implements Serializable {

	private static final long serialVersionUID = 7044742874240515963L;

	private long numFound;

	private long start;

	private Float maxScore;

	private ArrayList<E> documentList = new ArrayList<E>();

	public boolean add(E element) {
		return documentList.add(element);
	}

	public E get(int index) {
		return documentList.get(index);
	}

	public E remove(int index) {
		return documentList.remove(index);
	}

	public int size() {
		return documentList.size();
	}
	
	/**
	 * addAll and add up numFound.
	 * <p>
	 * No dups filter.
	 * </p>
	 */
	public void addAll(SearchResultDocumentList<? extends E> otherList) {
		for (int i = 0; i < otherList.size(); ++i) {
			this.add(otherList.get(i));
		}
		// numFound is summed while start and maxScore stay as they were; merging lists with
		// numFound 30 and 12 gives 42 even if both contain the same documents.
		this.numFound += otherList.getNumFound();
	}

	public long getNumFound() {
		return numFound;
	}

	public void setNumFound(long numFound) {
		this.numFound = numFound;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public Float getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(Float maxScore) {
		this.maxScore = maxScore;
	}

}
