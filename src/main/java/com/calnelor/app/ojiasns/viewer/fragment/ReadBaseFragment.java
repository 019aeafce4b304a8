/*
 * Holds a chapter's pages in a RecyclerView whose orientation each subclass picks, and keeps the
 * reading position in step with it. init hands in the ids, the page and chapter lists and the two
 * labels. onActivityCreated wires the layout manager, the adapter and an idle-scroll listener.
 * loadChapter paginates a downloaded chapter into the shared pages list and calls onDataLoaded,
 * which scrolls to a position and calls showPage. showPage saves progress, updates the labels and
 * posts ChapterChangeEvent, and nextPage and previousPage load the neighbouring chapter at either
 * end of the list.
 */
package com.calnelor.app.ojiasns.viewer.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.ChapterDownloader;
import com.calnelor.app.ojiasns.bar.model.BookChapter;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.viewer.ReadActivity;
import com.calnelor.app.ojiasns.viewer.bean.BookPage;
import com.calnelor.app.ojiasns.viewer.event.ChapterChangeEvent;
import com.calnelor.app.ojiasns.viewer.helper.PageLayout;
import com.calnelor.app.ojiasns.viewer.helper.ViewerSettings;
import com.calnelor.app.ojiasns.viewer.view.ReadView;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The page area of ReadActivity: loads a chapter's text, splits it into pages with PageLayout and
 * shows them as ReadView pages in a list, which PagerFragment_ turns one by one and ScrollFragment
 * scrolls. The page on screen is saved as the reading progress and posted as ChapterChangeEvent.
 */
public abstract class ReadBaseFragment extends BaseFragment {

    /** CLEAR opens a chapter at the saved page, NEXT at its first page, PREVIOUS at its last. */
    public enum LoadType {
        PREVIOUS, CLEAR, NEXT
    }

    public long bookId;
    public long chapterId;
    public long firstChapterId;
    public long lastChapterId;
    /** The text size in pixels. */
    public float pageOffset;
    /**
     * Reused for every save: showPage overwrites its book, chapter and page before createOrUpdate,
     * and a CLEAR load opens at its pageIndex.
     */
    public BookReadProgress readProgress = new BookReadProgress();
    /** The 1-based index of the page on screen within its chapter. */
    public int currentIndex = 1;
    /** 0 day colours of the chosen theme row, 1 night colours. */
    public int colorMode;
    /**
     * True while a chapter download runs; nextPage and previousPage won't start a second load
     * while it is set.
     */
    public boolean loading;
    RuntimeExceptionDao<BookReadProgress, Long> progressDao;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * init replaces this list with the one it is handed. loadChapter clears and refills that same
     * list rather than assigning a new one, so the caller's reference keeps matching what the
     * adapter shows.
     */
    ArrayList<BookPage> pages = new ArrayList<>();
    List<Chapter> chapters = new ArrayList<>();
    TextView titleText;
    TextView pageInfoText;
    PageLayout pageLayout;
    final PageAdapter adapter = new PageAdapter();

    /** The orientation of the page list. */
    abstract int getOrientation();

    /**
     * Must run before onActivityCreated, because currentIndex then picks the page shown there.
     * titleText, pageInfoText and pageLayout are used without null checks in showPage and
     * loadChapter.
     */
    public void init(long bookId, long chapterId, long firstChapterId, long lastChapterId, int pageIndex,
                     ArrayList<BookPage> pages, ArrayList<Chapter> chapters, TextView titleText,
                     TextView pageInfoText, PageLayout pageLayout) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.firstChapterId = firstChapterId;
        this.lastChapterId = lastChapterId;
        this.currentIndex = pageIndex;
        this.pages = pages;
        this.chapters = chapters;
        this.titleText = titleText;
        this.pageInfoText = pageInfoText;
        this.pageLayout = pageLayout;
    }

    public static int getColorIndex() {
        return ViewerSettings.getColorIndex();
    }

    /** Reads the saved colour mode and paints the pages in it. */
    public void getColorMode() {
        setColorMode(ViewerSettings.getColorMode());
    }

    /**
     * Mode 0 takes the background from column 0 of the chosen theme row, and any other mode gives
     * black. Before onCreateView has set recyclerView, the call only records the mode.
     */
    public void setColorMode(int mode) {
        colorMode = mode;
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(mode == 0 ? ReadActivity.themeColors[getColorIndex()][0] : Color.BLACK);
            adapter.notifyDataSetChanged();
        }
    }

    int textColor() {
        // Column 1 of the theme row in day mode, dark grey otherwise; read on each page bind.
        return colorMode == 0 ? ReadActivity.themeColors[getColorIndex()][1] : Color.DKGRAY;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity(), getOrientation(), false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // The first visible page is recorded only once scrolling stops, so a drag through
                // several pages saves just the page it settles on.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    showPage(layoutManager.findFirstVisibleItemPosition());
                }
            }
        });
        // a rebuilt fragment (mode switch) shows the pages it was handed
        if (!pages.isEmpty()) {
            // currentIndex is 1-based, and the clamp turns it into a list position. For example,
            // index 7 with 5 pages gives 4, and index 0 gives 0.
            onDataLoaded(Math.max(0, Math.min(currentIndex, pages.size()) - 1));
        }
    }

    /**
     * Returns at once, leaving loading unchanged, on a null activity or a null chapter, which is
     * what neighbour returns past either end. Only CLEAR passes true to ChapterDownloader.
     */
    public synchronized void loadChapter(Activity activity, final Chapter chapter, final LoadType loadType) {
        if (activity == null || chapter == null) {
            return;
        }
        loading = true;
        new ChapterDownloader(activity, chapter, loadType == LoadType.CLEAR) {
            @Override
            public void onChapterParsed(BookChapter content) {
                content.chapterId = chapter.id;
                pageLayout.paginate(content, chapter.id == lastChapterId);
                pages.clear();
                pages.addAll(pageLayout.getPages());
                // NEXT opens page 1, PREVIOUS the last page and CLEAR the saved page. For example,
                // a saved page 12 in a chapter now of 9 pages opens position 8.
                int page = loadType == LoadType.NEXT ? 1
                        : loadType == LoadType.PREVIOUS ? pages.size() : readProgress.pageIndex;
                onDataLoaded(Math.max(0, Math.min(page, pages.size()) - 1));
            }

            @Override
            public void onError(Exception e) {
                onLoadError(e);
            }
        }.execute();
    }

    /** Shows the page at this position of the list. */
    public void onDataLoaded(int position) {
        // Clears loading first so a later page turn can fetch again. With no layout manager yet,
        // or with no pages, it only refreshes the adapter.
        loading = false;
        adapter.notifyDataSetChanged();
        if (layoutManager != null && !pages.isEmpty()) {
            layoutManager.scrollToPosition(position);
            showPage(position);
        }
    }

    public void onLoadError(Exception exception) {
        loading = false;
        if (getActivity() != null) {
            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    void showPage(int position) {
        // Ignores -1, which findFirstVisibleItemPosition returns when nothing is visible, and any
        // stale position beyond the list.
        if (position < 0 || position >= pages.size()) {
            return;
        }
        BookPage page = pages.get(position);
        // The saved chapter comes from the page itself. neighbour later searches the chapter list
        // for this same readProgress.chapterId, so the next load is relative to the page last
        // shown.
        currentIndex = page.pageIndex;
        readProgress.bookId = bookId;
        readProgress.chapterId = page.chapterId;
        readProgress.pageIndex = page.pageIndex;
        if (progressDao != null) {
            progressDao.createOrUpdate(readProgress);
        }
        titleText.setText(page.chapterTitle);
        pageInfoText.setText(page.pageIndex + "/" + page.pageCount);
        EventBus.getDefault().post(new ChapterChangeEvent(page.chapterId, page.pageIndex));
    }

    public void nextPage() {
        int position = layoutManager.findFirstVisibleItemPosition();
        // Before the last position it moves one page and records it at once with showPage. On the
        // last position, or on -1 when nothing is visible, it loads the chapter after
        // readProgress.chapterId unless a load is running.
        if (position >= 0 && position < pages.size() - 1) {
            layoutManager.scrollToPosition(position + 1);
            showPage(position + 1);
        } else if (!loading) {
            loadChapter(getActivity(), neighbour(1), LoadType.NEXT);
        }
    }

    public void previousPage() {
        int position = layoutManager.findFirstVisibleItemPosition();
        // Position 0, or -1 when nothing is visible, loads the previous chapter, which opens at
        // its last page.
        if (position > 0) {
            layoutManager.scrollToPosition(position - 1);
            showPage(position - 1);
        } else if (!loading) {
            loadChapter(getActivity(), neighbour(-1), LoadType.PREVIOUS);
        }
    }

    /** The chapter before (-1) or after (1) the one being read, or null at either end. */
    Chapter neighbour(int step) {
        for (int i = 0; i < chapters.size(); i++) {
            // If readProgress.chapterId matches no chapter in the list, the loop ends and
            // neighbour returns null, so loadChapter does nothing.
            if (chapters.get(i).id == readProgress.chapterId) {
                int n = i + step;
                return n >= 0 && n < chapters.size() ? chapters.get(n) : null;
            }
        }
        return null;
    }

    class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ReadView view = new ReadView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.read_board_content_padding_left);
            view.setLayoutParams(params);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReadView view = (ReadView) holder.itemView;
            view.setPage(pages.get(position));
            // The title is drawn at 1.25 times the text size, for example 40 px titles with 32 px
            // text.
            view.setTextSize(pageOffset);
            view.setTitleSize(pageOffset * 1.25f);
            view.setLineSpacing(getResources().getDimensionPixelOffset(R.dimen.read_board_line_spacing));
            view.setTextColor(textColor());
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
