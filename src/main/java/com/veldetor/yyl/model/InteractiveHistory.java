/*
 * One page of interaction history, holding paging counts and the entries; every field has a setter
 * because a parser builds it field by field.
 */
package com.veldetor.yyl.model;

import java.util.List;

/**
 * A page of the interaction history, built by DataAnalysis.jsonInteractiveHistory.
 */
public class InteractiveHistory {

	private int currentPage;
	/**
	 * Number of entries across all pages, not the size of contentList.
	 */
	private int total;
	/**
	 * Page count; named totalPages here, while the other list pages use totalPage.
	 */
	private int totalPages;
	private List<ContentList> contentList;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public List<ContentList> getContentList() {
		return contentList;
	}

	public void setContentList(List<ContentList> contentList) {
		this.contentList = contentList;
	}
}
