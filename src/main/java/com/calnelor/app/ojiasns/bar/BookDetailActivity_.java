/*
 * Extends BookDetailActivity to fill its fields before and after the layout exists. onCreate reads
 * the launch extras and any saved state into the bar, book, author and type ids. It also opens the
 * ORMLite helper and builds the two DAOs, then sets the activity_book_detail layout. Setting any
 * content view makes the notifier call onViewChanged, which looks up every view, attaches click
 * handlers and finally calls initToolbar and refreshPage. The database helper taken in initState
 * is released in onDestroy, and the ids go into and come out of the instance-state bundle under
 * the same keys as the extras.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookProperties;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailActivity_ extends BookDetailActivity
    implements HasViews, OnViewChangedListener {
  /** Notifies registered listeners once the content view is set. */
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
  /**
   * Obtained from OpenHelperManager in initState and released in onDestroy; null once the activity
   * is destroyed.
   */
  private DatabaseHelper databaseHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes annotationHelper the current notifier so that the listener registered inside initState
    // is attached to it; the previous notifier is put back once super.onCreate returns, before the
    // layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout fires notifyViewChanged, so onViewChanged runs here, after initState has
    // already filled the ids and DAOs.
    setContentView(com.calnelor.app.ojiasns.R.layout.activity_book_detail);
  }

  private void initState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    {
      // ORMLite's OpenHelperManager hands out a shared helper with a usage count; this getHelper
      // is matched by the releaseHelper call in onDestroy.
      databaseHelper = OpenHelperManager.getHelper(
          this, DatabaseHelper.class);
    }
    try {
      bookPropertiesDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookProperties.class));
    } catch (SQLException e) {
      // On failure bookPropertiesDao is not assigned; the error is only logged and creation carries on.
      Log.e("BookDetailActivity_", "Could not create DAO bookDao", e);
    }
    try {
      // As with the first DAO, a SQLException leaves bookshelfDao unassigned and is only logged.
      bookshelfDao = new RuntimeExceptionDao<>(databaseHelper.getDao(Bookshelf.class));
    } catch (SQLException e) {
      Log.e("BookDetailActivity_", "Could not create DAO bookshelfDao", e);
    }
    // Extras are read before the saved state so that, when the activity is recreated, the values
    // from the bundle replace those from the intent.
    loadBookDetail();
    restoreState(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView overload notifies only after the view is in place, so onViewChanged
    // rebinds the fields whichever way the layout is set.
    super.setContentView(layoutResID);
    annotationHelper.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    annotationHelper.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    annotationHelper.notifyViewChanged((HasViews) this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // onBackPressed exists only from API level 5; below that, the first non-repeated back key
    // press is routed to it here, and the event still goes on to the superclass.
    if (SdkVersionHelper.getSdkInt() < 5
        && keyCode == KeyEvent.KEYCODE_BACK
        && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // findViewById returns null for any id missing from the layout, so each listener below is
    // attached only when its view was found.
    toolbarContainer = (ViewGroup) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.toolbar);
    barLayout = (LinearLayout) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.barWrapper);
    relatedCover3 = (SimpleDraweeView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.imageT);
    barCoverView = (SimpleDraweeView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.barHead);
    relatedSubtitle2 = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.recommend_name_s_tip);
    relatedTitle2 = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.recommend_name_s);
    magazineCategoryView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.magazineTv);
    addToShelfButton = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.addToBookshelfBtn);
    watchButton = (Button) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.readBtn);
    relatedTitle1 = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.recommend_name_f);
    introView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.shortDescTxt);
    cacheProgressBar = (ProgressBar) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.downloadProgressbar);
    authorView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.authorTv);
    followButton = (ImageView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.attention);
    relatedTitle3 = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.recommend_name_t);
    downloadButton = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.bookDownload);
    coverView = (SimpleDraweeView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.coverImg);
    readCountView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.followTv);
    relatedCover2 = (SimpleDraweeView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.imageS);
    catalogView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.chapterCntText);
    issueCountView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.magazineTotal);
    relatedSubtitle3 = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.recommend_name_t_tip);
    cacheProgressText = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.downloadProgressTv);
    barTitleView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.barDesc);
    magazineInfoLayout = (LinearLayout) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.magazineWrapper);
    relatedCover1 = (SimpleDraweeView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.imageF);
    titleView2 = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.bookTitleTxt);
    chapterInfoLayout = (LinearLayout) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.authorWrapper);
    statusView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.isFinish);
    barNameView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.barNameTv);
    categoryView = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.typeTv);
    expandArrow = (ImageView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.down);
    relatedSubtitle1 = (TextView) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.recommend_name_f_tip);
    relatedLayout = (LinearLayout) hasViews.findViewById(com.calnelor.app.ojiasns.R.id.bookRecommendWrapper);
    relatedDivider = hasViews.findViewById(com.calnelor.app.ojiasns.R.id.recommendDivider);
    // The catalog frame is looked up only to give it a click handler that opens the catalog; no
    // field keeps it.
    View view_catelogFrm = hasViews.findViewById(com.calnelor.app.ojiasns.R.id.catelogFrm);
    if (view_catelogFrm != null) {
      view_catelogFrm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.openCatalog();
        }
      });
    }
    if (relatedCover2 != null) {
      relatedCover2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.openRelatedBook2();
        }
      });
    }
    if (followButton != null) {
      followButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.followBar();
        }
      });
    }
    if (downloadButton != null) {
      downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.addToShelfButton();
        }
      });
    }
    if (watchButton != null) {
      watchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.watchButton();
        }
      });
    }
    if (relatedCover1 != null) {
      relatedCover1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.openRelatedBook1();
        }
      });
    }
    if (expandArrow != null) {
      expandArrow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.expandArrow();
        }
      });
    }
    View view_cancelIv = hasViews.findViewById(com.calnelor.app.ojiasns.R.id.cancelIv);
    if (view_cancelIv != null) {
      view_cancelIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.downloadAllChapters();
        }
      });
    }
    if (addToShelfButton != null) {
      addToShelfButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.addToBookshelf();
        }
      });
    }
    View view_bookShare = hasViews.findViewById(com.calnelor.app.ojiasns.R.id.bookShare);
    if (view_bookShare != null) {
      view_bookShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.social();
        }
      });
    }
    if (relatedCover3 != null) {
      relatedCover3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BookDetailActivity_.this.openRelatedBook3();
        }
      });
    }
    // Toolbar setup and the page refresh run last, once every view field above is bound.
    initToolbar();
    refreshPage();
  }

  @Override
  public void onDestroy() {
    // Releases the helper taken in initState before the superclass tears the activity down;
    // clearing the field keeps no reference to it afterwards.
    OpenHelperManager.releaseHelper();
    databaseHelper = null;
    super.onDestroy();
  }

  private void loadBookDetail() {
    // A key that is absent leaves its field at its previous value, and with no extras at all
    // nothing changes; the authorId extra fills extraId.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("barId")) {
        barId = extras_.getLong("barId");
      }
      if (extras_.containsKey("bookId")) {
        bookId = extras_.getLong("bookId");
      }
      if (extras_.containsKey("authorId")) {
        extraId = extras_.getLong("authorId");
      }
      if (extras_.containsKey("type")) {
        bookType = extras_.getLong("type");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // The base class stores the new intent first, so loadBookDetail then reads the ids from it.
    super.setIntent(newIntent);
    loadBookDetail();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The keys written here mirror those read in restoreState; authorName is saved although the
    // intent never supplies it.
    super.onSaveInstanceState(outState);
    outState.putString("authorName", authorName);
    outState.putLong("barId", barId);
    outState.putLong("bookId", bookId);
    outState.putLong("authorId", extraId);
    outState.putLong("type", bookType);
  }

  private void restoreState(Bundle savedInstanceState) {
    // With a bundle present, every field is overwritten, and getLong yields 0 and getString null
    // for missing keys; for example, a bundle holding only bookId 42 leaves barId, extraId and
    // bookType at 0 and authorName null.
    if (savedInstanceState != null) {
      authorName = savedInstanceState.getString("authorName");
      barId = savedInstanceState.getLong("barId");
      bookId = savedInstanceState.getLong("bookId");
      extraId = savedInstanceState.getLong("authorId");
      bookType = savedInstanceState.getLong("type");
    }
  }
}
