/*
 * Pairs a Page with a check on whether further pages remain to load.
 */
package com.calnelor.app.ojiasns.model2;

/**
 * 分页数据
 */
public class PageModel extends BaseModel {
	public Page page = new Page();

	public boolean hasMore() {
		// A null page means nothing more; currentPage 3 of totalPage 3 also gives false.
		return page != null && page.currentPage < page.totalPage;
	}

	public int getCount() {
		return 0;
	}
}
