/*
 * Paging counters, with nextPage() to pick the page that follows currentPage.
 */
package com.calnelor.app.ojiasns.model2;

public class Page extends BaseModel {
	public int currentPage;
	public int firstResult;
	public int maxResults;
	public int totalPage;
	public int totalRecords;

	/**
	 * For example, currentPage 3 of 5 gives 4, 5 of 5 gives 6, and 7 of 5 gives 5, because only
	 * values above totalPage are capped.
	 */
	public int nextPage() {
        return currentPage > totalPage ? totalPage : currentPage + 1;
    }
}
