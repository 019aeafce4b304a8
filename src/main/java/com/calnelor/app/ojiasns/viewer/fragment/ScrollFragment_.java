/*
 * Subclass of ScrollFragment that wires database access and view lookup into the fragment
 * lifecycle. onCreate installs this fragment's own notifier, registers the fragment on it, and
 * opens an ORMLite helper and a progress DAO before the parent's onCreate runs, then puts the
 * previous notifier back. onCreateView falls back to inflating fragment_read_scroll when the
 * parent returns no view. onViewCreated fires onViewChanged, which binds recyclerView and then
 * calls getColorMode. Load callbacks are handed to the parent on the main looper, and onDestroy
 * releases the helper.
 */
package com.calnelor.app.ojiasns.viewer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.viewer.view.ColorRecyclerView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.sql.SQLException;

public final class ScrollFragment_
  extends ScrollFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Root view for findViewById; null before onCreateView and after onDestroyView, and lookups then
   * return null.
   */
  private View contentView_;
  private DatabaseHelper databaseHelper;
  private final OnViewChangedNotifier lifecycleHelper_ = new OnViewChangedNotifier();
  private Handler mainHandler_ = new Handler(Looper.getMainLooper());
  
  @SuppressWarnings("unchecked")
private void initDatabase(Bundle savedInstanceState)
  {
    // Registers on whichever notifier is installed, which onCreate has just set to
    // lifecycleHelper_, so notifyViewChanged later reaches onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
    try
    {
      // On SQLException progressDao keeps its prior value and only an error is logged.
      this.progressDao = new RuntimeExceptionDao(this.databaseHelper.getDao(BookReadProgress.class));
      return;
    }
    catch (SQLException e)
    {
      Log.e("ScrollFragment_", "Could not create DAO bookDao", e);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    this.contentView_ = view;
    if (view == null) {
      this.contentView_ = inflater.inflate(R.layout.fragment_read_scroll, container, false);
    }
    return this.contentView_;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap must come before initDatabase so that the registration lands on this fragment's
    // notifier; it is undone once the parent has run.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper_);
    initDatabase(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.lifecycleHelper_.notifyViewChanged(this);
  }
  
  @Override
  public void onLoadError(final Exception exception)
  {
    // Posting runs the parent's handling on the main looper whatever thread calls this, so it
    // completes after this method returns.
    this.mainHandler_.post(new Runnable()
    {
      public void run()
      {
        ScrollFragment_.super.onLoadError(exception);
      }
    });
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    View view = hasViews.findViewById(R.id.recyclerview);
    // The cast throws if the recyclerview id resolves to another view type; a missing id leaves
    // recyclerView null.
    this.recyclerView = ((ColorRecyclerView)view);
    getColorMode();
  }
  
  @Override
  public void onDataLoaded(final int value)
  {
    this.mainHandler_.post(new Runnable()
    {
      public void run()
      {
        ScrollFragment_.super.onDataLoaded(value);
      }
    });
  }
  
  @Override
  public void onDestroyView()
  {
    this.contentView_ = null;
    super.onDestroyView();
  }
  
  @Override
  public View findViewById(int id)
  {
    if (this.contentView_ == null) {
      return null;
    }
    return this.contentView_.findViewById(id);
  }
  
  @Override
  public void onDestroy()
  {
    // Pairs with the getHelper call in initDatabase.
    OpenHelperManager.releaseHelper();
    this.databaseHelper = null;
    super.onDestroy();
  }
}
