/*
 * Page of BookItem entries, with the paging fields inherited from PageModel.
 */
package com.calnelor.app.ojiasns.model2;

import java.util.ArrayList;

/**
 * 分类书集合
 */
public class BookItems extends PageModel {
    public ArrayList<BookItem> books;
}
