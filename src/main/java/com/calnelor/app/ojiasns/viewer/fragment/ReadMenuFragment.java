/*
 * Shows a book's chapter catalog in a pinned-header list with chapters grouped by volume, and lets
 * the user open a chapter from it. setupListView installs the adapter and click handling, requests
 * the catalog, then reads the saved sort order and the stored reading progress. applyCatalog marks
 * chapters as cached when their file exists, refills chapterList, regroups it into volumeGroups,
 * scrolls to the current chapter and posts the full list on EventBus. Reversing the order works in
 * place on volumeGroups, is persisted in shared preferences and is undone by scrollToChapter's
 * index mirroring. Clearing downloads deletes the book's cache folder contents and resets the
 * cached flags.
 */
package com.calnelor.app.ojiasns.viewer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.account.BookApi;
import com.calnelor.app.ojiasns.bar.PostDetailActivity;
import com.calnelor.app.ojiasns.bar.model.BookCatalog;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.viewer.CatalogActivity;
import com.calnelor.app.ojiasns.viewer.ReadV2Activity;
import com.calnelor.app.ojiasns.viewer.bean.VolumeGroup;
import com.calnelor.app.ojiasns.viewer.helper.ChapterDownloader;
import com.calnelor.app.ojiasns.viewer.model.ChapterGroup;
import com.calnelor.app.ojiasns.viewer.model.ChapterRef;
import com.calnelor.app.ojiasns.viewer.view.PinnedHeaderListView;
import com.calnelor.app.ojiasns.viewer.view.SectionedAdapter;
import com.brilavia.android.base.utils.UrlUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadMenuFragment extends BaseFragment {

    private ChapterAdapter chapterAdapter;

    /**
     * When this is 0, tapping a chapter switches the reader to it; any other value opens the
     * chapter's post detail instead.
     */
    int readMode;

    TextView catalogTitleTv;

    LinearLayout menuLayout;

    LinearLayout bottomLayout;

    LinearLayout deleteLayout;

    LinearLayout downloadLayout;

    ImageView coverIv;

    TextView orderTv;
    TextView clearTv;
    PinnedHeaderListView chapterListView;

    public String bookName;

    public long bookId;

    public long barId;

    /**
     * With -1, a chapter tap starts a new reader activity and finishes this one; any other value
     * just navigates back.
     */
    public int sourceType;

    /**
     * Replaced by the stored row in loadReadProgress when the database has one for bookId.
     */
    public BookReadProgress readProgress = new BookReadProgress();

    RuntimeExceptionDao<BookReadProgress, Long> readProgressDao;

    public long currentChapterId;

    /**
     * Stays in catalog order; toggleOrder only reverses volumeGroups and each group's chapter
     * list, which is why scrollToChapter mirrors the index when normalOrder is false.
     */
    public ArrayList<Chapter> chapterList = new ArrayList<>();

    ArrayList<VolumeGroup> volumeGroups = new ArrayList<>();

    /**
     * Set true by groupChaptersByVolume when the first chapter has an empty title, after which the
     * adapter shows a single section; nothing else assigns it, so it stays true for this instance.
     */
    private boolean untitled = false;
    /**
     * True for catalog order, false for reversed order; persisted under rank_mode.
     */
    private boolean normalOrder = true;

    /**
     * currentChapterId is stored before the early return, so a later applyCatalog can still scroll
     * to it. The adapter is refreshed so the highlight moves, then chapterList is searched
     * linearly by id; no match leaves the selection unchanged.
     */
    public void scrollToChapter(long chapterId) {
        currentChapterId = chapterId;
        if (chapterAdapter == null || chapterList == null || chapterList.isEmpty()) return;
        chapterAdapter.notifyDataSetChanged();
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).id == chapterId) {
                if (normalOrder) {
                    // Position is the flat chapter index plus one header row for each group up to
                    // and including the chapter's. For example, i = 5 in the second group selects 7.
                    chapterListView.setSelection(i + headersThrough(chapterList.get(i)));
                } else {
                    // In reversed order the index is mirrored, then header rows are added. For
                    // example, 10 chapters, i = 2 in the first shown of 2 groups selects 10 - 1 - 2 + 1 = 8.
                    chapterListView.setSelection(chapterList.size() - 1 - i + headersThrough(chapterList.get(i)));
                }
                break;
            }
        }
    }

    /**
     * Returns the 1-based index of the group holding the chapter, which is the number of header
     * rows up to and including it, or 0 if no group contains it. contains relies on Chapter
     * equality.
     */
    private int headersThrough(Chapter chapter) {
        for (int g = 0; g < volumeGroups.size(); g++) {
            if (volumeGroups.get(g).chapters.contains(chapter)) return g + 1;
        }
        return 0;
    }

    /**
     * If loadCatalog returns a catalog at once, it is grouped and scrolled inside requestCatalog,
     * before the stored order and reading progress below are read.
     */
    void setupListView() {
        chapterAdapter = new ChapterAdapter();
        chapterListView.setAdapter(chapterAdapter);
        chapterListView.setOnItemClickListener(new PinnedHeaderListView.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, int status, long id) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // pos is the group index and status the child index within volumeGroups as
                    // currently ordered, so the lookup also holds in reversed mode.
                    Chapter chapter = volumeGroups.get(pos).chapters.get(status);
                    if (activity instanceof CatalogActivity) {
                        // Logs currentChapterId before it is updated, so the entry records the
                        // chapter that was current before the tap.
                        LogEntry.log("postreadingchapter", "chapter=" + currentChapterId,
                                "book=" + bookId);
                    } else {
                        LogEntry.log("readingchapter", "chapter=" + currentChapterId,
                                "book=" + bookId);
                    }
                    if (readMode == 0) {
                        currentChapterId = chapter.id;
                        // The ChapterRef is posted before navigating away, so subscribers already
                        // know the new chapter.
                        EventBus.getDefault().post(new ChapterRef(chapter));
                        if (sourceType == -1) {
                            BookApi.addBookClick(bookId, null);
                            ReadV2Activity.startWithBar(getActivity(), bookId, chapter.id, barId);
                            getActivity().finish();
                        } else {
                            goBack();
                        }
                    } else {
                        PostDetailActivity.start(getActivity(), view, chapter.postId);
                    }
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int status, long id) {
            }
        });
        requestCatalog();
        normalOrder = loadRankMode();
        loadReadProgress();
    }

    private void loadReadProgress() {
        // Only the first row matching bookId is used. pageIndex is reset to 1 on the in-memory
        // copy only, because nothing here writes it back.
        List<BookReadProgress> readProgresses = readProgressDao.queryForEq("bookId", bookId);
        if (readProgresses != null && readProgresses.size() != 0) {
            readProgress = readProgresses.get(0);
            readProgress.pageIndex = 1;
            currentChapterId = readProgress.chapterId;
        }
    }

    void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Reversal is in place on both the group order and each group's chapters, so a second call
     * restores the original order. Scrolling runs after normalOrder flips so that scrollToChapter
     * uses the matching index formula, and the new mode is then saved.
     */
    void toggleOrder() {
        Collections.reverse(volumeGroups);
        for (VolumeGroup volumeGroup : volumeGroups) {
            Collections.reverse(volumeGroup.chapters);
        }
        normalOrder = !normalOrder;
        scrollToChapter(currentChapterId);
        if (normalOrder) {
            orderTv.setSelected(false);
            orderTv.setText("倒序");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof CatalogActivity) {
                    LogEntry.log("postreadingcatalogpoorder", "book=" + bookId);
                } else {
                    LogEntry.log("readingcatalogpoorder", "book=" + bookId);
                }
            }
        } else {
            orderTv.setSelected(true);
            orderTv.setText("正序");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof CatalogActivity) {
                    LogEntry.log("postreadingcataloginorder", "book=" + bookId);
                } else {
                    LogEntry.log("readingcataloginorder", "book=" + bookId);
                }
            }
        }
        saveRankMode();
    }

    void scrollToTop() {
        chapterListView.setSelection(0);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof CatalogActivity) {
                LogEntry.log("postreadingcatalogtop", "book=" + bookId);
            } else {
                LogEntry.log("readingcatalogtop", "book=" + bookId);
            }
        }
    }

    /**
     * Deletes the files directly inside the book's cache folder. If the folder is missing or empty
     * it returns without touching the flags or showing a toast; otherwise every chapter is marked
     * not downloaded and the list is refreshed.
     */
    void clearDownloads() {
        File folder = new File(ChapterDownloader.getCachedFilePath("book/" + bookId));
        if(!folder.isDirectory()) return;
        File[] files = folder.listFiles();
        if (null == files||0==files.length) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            file.delete();
        }
        for(Chapter c:chapterList){
            c.isDownloaded=false;
        }
        chapterAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * The value returned by loadCatalog is applied immediately, and the listener applies its
     * result again later; applyCatalog ignores null, so either path may deliver nothing.
     */
    void requestCatalog() {
        applyCatalog(BookApi.loadCatalog(getActivity(), bookId, new BaseJsonListener<BookCatalog>() {
            @Override
            public void onResult(int code, BookCatalog catalog) {
                applyCatalog(catalog);
            }
        }));
    }

    /**
     * Synchronized on the fragment, so two catalog applications cannot interleave their clearing
     * and refilling of chapterList.
     */
    private synchronized void applyCatalog(BookCatalog catalog) {
        if (catalog != null) {
            // check download status
            String bookDir = ChapterDownloader.getCachedFilePath("book/" + bookId);
            for (Chapter chapter : catalog.bookChapterList) {
                // A chapter counts as cached when a file named after its encTextUrl exists in the
                // same book folder that clearDownloads empties.
                String path = bookDir + "/" + UrlUtils.getFileName(chapter.encTextUrl);
                chapter.isDownloaded = new File(path).exists();
            }
            catalogTitleTv.setText("");
            chapterList.clear();
            chapterList.addAll(catalog.bookChapterList);
            groupChaptersByVolume();
            scrollToChapter(currentChapterId);
            bookName = catalog.bookName;
            catalogTitleTv.setText("目录");
            ChapterGroup chapterGroup = new ChapterGroup();
            chapterGroup.name = bookName;
            chapterGroup.chapters = chapterList;
            // The event carries chapterList itself, not a copy, in catalog order.
            EventBus.getDefault().post(chapterGroup);
        }
    }

    /**
     * Starts a new group whenever volumeSeqNumber differs from the previous chapter's, so only
     * consecutive chapters share a group. For example, volumes 1, 1, 2, 1 give three groups of
     * sizes 2, 1 and 1. The -404 start value makes the first chapter open a group unless its own
     * number is -404.
     */
    public void groupChaptersByVolume() {
        volumeGroups.clear();
        int nextVolume = -404;
        for (int i = 0; i < chapterList.size(); i++) {
            Chapter chapter = chapterList.get(i);
            if (chapter.volumeSeqNumber != nextVolume) {
                volumeGroups.add(new VolumeGroup(chapter.volumeSeqNumber,
                        chapter.volumeName));
                nextVolume = chapter.volumeSeqNumber;
            }
            volumeGroups.get(volumeGroups.size() - 1).chapters
                    .add(chapterList.get(i));
        }
        if (!chapterList.isEmpty() && "".equals(chapterList.get(0).chapterTitle))
            untitled = true;
        // A rebuild always produces catalog order, so reversed mode must be reapplied here to
        // match normalOrder.
        if (!normalOrder) {
            Collections.reverse(volumeGroups);
            for (VolumeGroup volumeGroup : volumeGroups) {
                Collections.reverse(volumeGroup.chapters);
            }
            chapterAdapter.notifyDataSetChanged();
            orderTv.setSelected(false);
            orderTv.setText("正序");
        }
    }


    class ChapterViewHolder {
        TextView titleTv;
        TextView downloadedTv;
        View dividerView;
    }

    /**
     * commit writes synchronously; loadRankMode reads the same file and key, defaulting to catalog
     * order.
     */
    private void saveRankMode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("rank_mode", normalOrder);
        editor.commit();
    }


    private boolean loadRankMode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("viewer_setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("rank_mode", true);
    }

    /**
     * Reads volumeGroups directly, so callers must call notifyDataSetChanged after changing them.
     * getChild and getChildId return fixed placeholders, and rows are built only in getChildView.
     */
    private class ChapterAdapter extends SectionedAdapter {

        @Override
        public Object getChild(int section, int position) {
            return null;
        }

        @Override
        public long getChildId(int section, int position) {
            return 0;
        }

        @Override
        public int computeGroupCount() {
            // When untitled is set, only the first volume group is shown; that group exists
            // because untitled requires a non-empty chapterList.
            return untitled ? 1 : volumeGroups.size();
        }

        @Override
        public int computeChildCount(int section) {
            return volumeGroups.get(section).chapters.size();
        }

        @Override
        public View getChildView(int section, int position, View footer,
                                 ViewGroup parent) {
            ChapterViewHolder holder;
            if (footer == null) {
                footer = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_read_sliding_menu, parent, false);
                holder = new ChapterViewHolder();
                holder.titleTv = (TextView) footer.findViewById(R.id.textView);
                holder.downloadedTv = (TextView) footer.findViewById(R.id.isDownloadedTv);
                holder.dividerView = footer.findViewById(R.id.lineView);
                footer.setTag(holder);
            } else {
                holder = (ChapterViewHolder) footer.getTag();
            }

            Chapter chapter = volumeGroups.get(section).chapters.get(position);
            // The divider is hidden on the last row of each section, so no line is drawn below a
            // group's final chapter.
            if (position == volumeGroups.get(section).chapters.size()
                    - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            holder.titleTv.setText(chapter.chapterTitle);
            // The current chapter is highlighted, which is why scrollToChapter refreshes the
            // adapter after changing currentChapterId.
            if (chapter.id == (currentChapterId)) {
                holder.titleTv.setTextColor(getResources().getColor(R.color.color_text_new));
            } else {
                holder.titleTv.setTextColor(getResources().getColor(R.color.color_text_three));
            }
            holder.downloadedTv.setText(chapter.isDownloaded ? "已缓存" : "");
            holder.titleTv.setTag(chapter);
            return footer;
        }

        @Override
        public View getGroupView(int section, View header, ViewGroup parent) {
            // Each header is a fresh view set to GONE, so volume names take no visible space in
            // the list.
            View iv = new View(getActivity());
            iv.setVisibility(View.GONE);
            return iv;
        }
    }

}
