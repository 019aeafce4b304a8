/*
 * Holds a book's chapter list in order and answers position queries by chapter id. Each lookup
 * scans bookChapterList linearly, compares Chapter.id and acts on the first match. On a null list
 * or an absent id, the lookups fall back to null, 0 or -1, except that isExist returns true for a
 * null list.
 */
package com.calnelor.app.ojiasns.bar.model;

import com.calnelor.app.ojiasns.model2.BaseModel;

import java.util.ArrayList;

public class BookCatalog extends BaseModel {

	public int volumeCount;

	public int barId;

	/**
	 * 作品名
	 */
	public String bookName;

	/**
	 * 作品章节列表(章节分集)
	 */
	public ArrayList<Chapter> bookChapterList;

	public boolean isEmpty() {
		return bookChapterList == null || bookChapterList.isEmpty();
	}

	public Chapter findChapter(long chapterId) {
		if (bookChapterList != null) {
			for (int i = 0; i < bookChapterList.size(); i++) {
				Chapter chapter = bookChapterList.get(i);
				if (chapter.id == chapterId) {
					return chapter;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when the id is first or absent. For ids [5,7,9], asking for 7 gives chapter 5.
	 */
	public Chapter previousChapter(long chapterId) {
		if (bookChapterList != null) {
			for (int i = 0; i < bookChapterList.size(); i++) {
				Chapter chapter = bookChapterList.get(i);
				if (chapter.id == chapterId) {
					if (i > 0) {
						try {
							return bookChapterList.get(i - 1);
						} catch (Exception e) {
							return null;
						}
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * For ids [5,7,9], 7 gives chapter 9, while 9 or an absent id gives null.
	 */
	public Chapter nextChapter(long chapterId) {
		if (bookChapterList != null) {
			int count = bookChapterList.size();
			for (int i = 0; i < count; i++) {
				Chapter chapter = bookChapterList.get(i);
				if (chapter.id == chapterId) {
					if (i < count - 1) {
						try {
							return bookChapterList.get(i + 1);
						} catch (Exception e) {
							return null;
						}
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the matched chapter's chapterSeqNumber, not its list index, and -404 when no id
	 * matches.
	 */
	public int getChapterNumber(long chapterId) {
		for (Chapter chapter : bookChapterList) {
			if (chapter.id == chapterId) {
				return chapter.chapterSeqNumber;
			}
		}
		return -404;
	}

	/**
	 * A null list counts as containing every id, while an empty list contains none.
	 */
	public boolean isExist(long chapterId) {
		if (bookChapterList != null) {
			for (int i = 0; i < bookChapterList.size(); i++) {
				Chapter chapter = bookChapterList.get(i);
				if (chapter.id == chapterId) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Counts the match plus every chapter after it. For ids [5,7,9], 7 gives 2 and 5 gives 3; an
	 * absent id gives 0.
	 */
	public int hasMore(long chapterId) {
		if (bookChapterList != null) {
			int count = bookChapterList.size();
			for (int i = 0; i < count; i++) {
				Chapter chapter = bookChapterList.get(i);
				if (chapter.id == chapterId) {
					return count - i;
				}
			}
		}

		return 0;
	}

	/**
	 * Gives the zero-based list position of the first match, or -1.
	 */
	public int getChapterIndex(long chapterId) {
		if (bookChapterList != null) {
			int count = bookChapterList.size();
			for (int i = 0; i < count; i++) {
				Chapter chapter = bookChapterList.get(i);
				if (chapter.id == chapterId) {
					return i;
				}
			}
		}

		return -1;
	}

}
