/*
 * Exercises BaseRefreshFragment and BaseRefreshFragmentNoFooter through two small subclasses,
 * against a local ApiServer seeded with 25 books by author 50. AuthorBooksFragment wires the base
 * class's view fields from layout_refresh_list, asks /book/booklist for a page, appends the
 * answer, and hands it to updatePageInfo so the base class can update its footer state. Its
 * answers counter lets waitFor poll until a request has finished, idling the main looper in
 * between. The tests cover footer paging and refresh, the empty-list views, and scroll listeners
 * on the footerless list.
 */
package com.calnelor.app.ojiasns.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.CallbackRequest;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.news.bean.BarBookV3;
import com.calnelor.app.ojiasns.news.bean.BookV3;
import com.calnelor.app.ojiasns.server.ApiServer;
import com.calnelor.app.ojiasns.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseRefreshFragmentTest {

    /**
     * Each test instance gets its own server, which is started in start and stopped in stop.
     */
    private final ApiServer server = new ApiServer();

    /** An author's book list, paged by the server's "p", as the app's list screens are built. */
    public static class AuthorBooksFragment extends BaseRefreshFragment {
        /**
         * Must be set before the fragment is attached, because the first load starts as soon as it
         * shows.
         */
        long authorId;
        final ArrayList<BookV3> books = new ArrayList<>();
        /**
         * Records each pageNo the base class passes in, so the test can check that the first and
         * refresh loads get null and the next page gets "1".
         */
        final List<String> pagesAsked = new ArrayList<>();
        /**
         * Counts onFinish calls, and waitFor polls it to know a request has been answered.
         */
        int answers;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.layout_refresh_list, parent, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // These protected fields of the base class are the ones the tests read later, and they
            // are set before setupRecyclerView is called.
            container = (FrameLayout) view.findViewById(R.id.refresh_layout);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            emptyView = view.findViewById(R.id.refresh_layout_load);
            refreshLayout = (RefreshPtrFrameLayout) view.findViewById(R.id.refresh_ptr_layout);
            footerContainer = view.findViewById(R.id.refresh_layout_empty);
            setupRecyclerView();
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void loadData(String pageNo, final boolean isRefresh) {
            pagesAsked.add(pageNo);
            CallbackRequest request = new CallbackRequest(this, this, android.R.layout.simple_list_item_1,
                    ApiHost.getBaseUrl() + "/book/booklist");
            request.addParam("authorId", authorId);
            request.addParam("p", pageNo);
            request.execute(new BaseJsonListener<BarBookV3>() {
                @Override
                public void onResult(int status, BarBookV3 result) {
                    // A refresh clears the list before appending, so after the footer has loaded
                    // 25 books, a refresh leaves 20 again instead of 45.
                    if (isRefresh) {
                        books.clear();
                    }
                    books.addAll(result.books);
                    // Handing the answer to the base class is what moves the footer between 点击加载更多
                    // and 已经没有更多内容 in the tests.
                    updatePageInfo(result);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    answers++;
                }
            });
        }

        @Override
        protected RecyclerView.Adapter<?> createAdapter() {
            return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(books.get(position).name);
                }

                @Override
                public int getItemCount() {
                    return books.size();
                }
            };
        }
    }

    /** A list without the paging footer whose subclass listens to scrolling, as post details do. */
    public static class ScrollWatchingFragment extends BaseRefreshFragmentNoFooter {
        /**
         * Sum of every dy the scroll listener has seen.
         */
        int scrolledBy;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.layout_refresh_list, parent, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            container = (FrameLayout) view.findViewById(R.id.refresh_layout);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            refreshLayout = (RefreshPtrFrameLayout) view.findViewById(R.id.refresh_ptr_layout);
            setupRecyclerView();
        }

        @Override
        protected void initView() {
            // The listener is added in initView through the base class's addOnScrollListener; the
            // third test checks that it is called.
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    scrolledBy += dy;
                }
            });
        }

        @Override
        protected void loadData(String pageNo, boolean isRefresh) {
        }

        @Override
        protected RecyclerView.Adapter<?> createAdapter() {
            return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    TextView row = new TextView(parent.getContext());
                    // 50 rows of 100 pixels give 5000 pixels of content, far more than the
                    // 150-pixel scroll in the test.
                    row.setHeight(100);
                    return new RecyclerView.ViewHolder(row) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText("第" + position + "楼");
                }

                @Override
                public int getItemCount() {
                    return 50;
                }
            };
        }
    }

    @Before
    public void start() throws Exception {
        server.startForApp();
        // With pages of 20, as the first test expects, author 50's 25 books split into pages of 20
        // and 5.
        for (int i = 1; i <= 25; i++) {
            server.store.insert("books", Store.row("name", "书" + i, "authorId", 50, "categoryid", 1));
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    private static AuthorBooksFragment show(long authorId) {
        AuthorBooksFragment fragment = new AuthorBooksFragment();
        fragment.authorId = authorId;
        return show(fragment);
    }

    private static <F extends android.support.v4.app.Fragment> F show(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views and its first load exist
        // when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Gives up after 10 seconds without throwing, so on a timeout the assertions that follow fail
     * instead.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            // Idling the main looper runs the callbacks the request posted, and the short sleep
            // leaves time for the server threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pagesLoadOnFooterClicksUntilTheLastAndARefreshStartsOver() throws Exception {
        final AuthorBooksFragment fragment = show(50);
        waitFor(() -> fragment.answers == 1);
        assertEquals(20, fragment.books.size());
        assertEquals("点击加载更多", fragment.footerText.getText().toString());

        // The second page adds the 5 remaining books, 20 + 5 = 25, and the footer switches to its
        // no-more text.
        fragment.footerText.performClick();
        waitFor(() -> fragment.answers == 2);
        assertEquals(25, fragment.books.size());
        assertEquals("已经没有更多内容", fragment.footerText.getText().toString());

        // With no more data this click asks for nothing, as pagesAsked shows. onRetryClick then
        // reloads from the start with a null page as a refresh.
        fragment.footerText.performClick();
        fragment.onRetryClick(null);
        waitFor(() -> fragment.answers == 3);
        assertEquals(java.util.Arrays.asList(null, "1", null), fragment.pagesAsked);
        assertEquals(20, fragment.books.size());
        assertEquals("点击加载更多", fragment.footerText.getText().toString());
    }

    @Test
    public void anEmptyListShowsTheLoadingViewThenTheEmptyLayout() throws Exception {
        final AuthorBooksFragment fragment = show(999);
        // Before the first answer the loading view shows and the list is hidden.
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(View.INVISIBLE, fragment.refreshLayout.getVisibility());

        waitFor(() -> fragment.answers == 1);
        // Author 999 has no books, so once answered the loading view is gone, the list shows, the
        // footer shows a TextView, and noMoreData is set.
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        assertEquals(View.VISIBLE, fragment.refreshLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.footerContainer.getVisibility());
        assertTrue(((ViewGroup) fragment.footerContainer).getChildAt(0) instanceof TextView);
        assertTrue(fragment.noMoreData);
    }

    @Test
    public void aListWithoutFooterHandsScrollingToTheListenersItsSubclassAdds() throws Exception {
        ScrollWatchingFragment fragment = show(new ScrollWatchingFragment());
        // Idling first runs the pending layout, so the list has rows to scroll.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.recyclerView.scrollBy(0, 150);
        assertEquals(150, fragment.scrolledBy);
    }
}
