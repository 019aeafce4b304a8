/*
 * Subclass of MyFragment that supplies its layout, database access, view lookup and thread
 * handling. onCreate installs this fragment's OnViewChangedNotifier while initDaos reads
 * arguments, opens the ORMLite helper, builds the session and task DAOs and restores the saved
 * user id, all before the superclass onCreate runs. Once the view exists, onViewCreated fires
 * onViewChanged, which binds widget fields, wires click handlers and sets up pull-to-refresh.
 * Badge updates are moved onto the main thread through a Handler, refreshBadge runs on a
 * background executor, and onDestroy releases the database helper taken in initDaos.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.BadgeView;
import com.calnelor.app.ojiasns.dao.ActivityTaskDao;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.SessionDao;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.calnelor.app.ojiasns.model2.Task;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFragment_ extends MyFragment implements  HasViews, OnViewChangedListener {
	/**
	 * Receives the listener registered in initDaos; onViewCreated uses it to call onViewChanged
	 * once the views can be found.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Obtained from OpenHelperManager in initDaos and released in onDestroy; the two calls must
	 * stay paired so the shared helper's reference count balances.
	 */
	private DatabaseHelper databaseHelper;
	// runs UI updates on the main thread
	private Handler handler = new Handler(Looper.getMainLooper());

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier is swapped for this instance's one so that
		// registerOnViewChangedListener inside initDaos registers here, and the previous notifier
		// is put back afterwards for other components.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate so userInfo, type, the DAOs and userId are already set when
		// the superclass creation code executes.
		initDaos(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Lookups go through rootView, so they return null before onCreateView or after
		// onDestroyView rather than searching a stale hierarchy.
		return (rootView == null)? null: rootView.findViewById(id);
	}
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass may supply its own view; fragment_my is inflated only when it returns
		// null, with attachToRoot false so the framework attaches it later.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Cleared so findViewById stops resolving views from a destroyed hierarchy.
		rootView = null;
		super.onDestroyView();
	}
	
	
	/**
	 * Prepares the non-view state in order: preferences, listener registration, the type argument,
	 * the DAOs and finally the restored user id.
	 */
	private void initDaos(Bundle bundle) {
		this.userInfo=new UserPreferences(this.getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		onHidden();
        this.databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
        	// If getDao throws, the error is logged and sessionDao stays unassigned, so later code
        	// may find it null; the task DAO is still attempted independently.
        	this.sessionDao=new SessionDao(this.databaseHelper.getDao(Session.class));
        } catch (SQLException e) {
        	Log.e("MyFragment_", "Could not create DAO sessionDao", e);
        	}
        try {
        	this.taskDao=new ActivityTaskDao(this.databaseHelper.getDao(Task.class));
        } catch (SQLException e) {
        	Log.e("MyFragment_", "Could not create DAO activityTaskDao", e);
        	}
		// Done last so a saved userId overrides whatever value the field held; with no saved state
		// it is left unchanged.
		this.restoreTargetUid(bundle);    
 	}
	
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged with this fragment as the HasViews source, so its lookups go
		// through the rootView set in onCreateView.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	
	@Override
    public void onViewChanged(HasViews hasViews) {
		// Each lookup may return null if the layout lacks the id; the click listeners below are
		// attached only to views that were found.
		followCountText = (TextView) hasViews.findViewById(R.id.follow_count);
		headView = (ImageView) hasViews.findViewById(R.id.my_system_window);
		avatarView = (ImageView) hasViews.findViewById(R.id.portrait);
		fansCountText = (TextView) hasViews.findViewById(R.id.fans_count);
		taskContainer = (LinearLayout) hasViews.findViewById(R.id.task_list_layout);
		signText = (TextView) hasViews.findViewById(R.id.sign);
		refreshLayout = (in.srain.cube.views.ptr.PtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
		levelIcon = (ImageView) hasViews.findViewById(R.id.vip_level);
		attentionCountText = (TextView) hasViews.findViewById(R.id.bars_count);
		nickText = (TextView) hasViews.findViewById(R.id.name);
		messageBadge = (BadgeView) hasViews.findViewById(R.id.message_badge);
		postCountText = (TextView) hasViews.findViewById(R.id.posts_count);
		
		View viewThreads = hasViews.findViewById(R.id.posts);
        if (viewThreads != null) {
            viewThreads.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onViewThreadsClick(arg0);
                }

            });
        }
        
        if (signText != null) {
            signText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onSignClick(arg0);
                }

            });
        }
        
        View privilegeView = hasViews.findViewById(R.id.privilege);
        if (privilegeView != null) {
            privilegeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onPrivilegeClick(arg0);
                }

            });
        }
        
        View followView = hasViews.findViewById(R.id.follow);
        if (followView != null) {
            followView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onFollowingClick(arg0);
                }

            });
        }
        
        View giftView = hasViews.findViewById(R.id.gift);
        if (giftView != null) {
            giftView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onGiftClick(arg0);
                }

            });
        }
        
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onEditProfileClick(arg0);
                }

            });
        }
        
        View bookView = hasViews.findViewById(R.id.bookList);
        if (bookView != null) {
            bookView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onBookShelfClick(arg0);
                }

            });
        }
        
        View collectView = hasViews.findViewById(R.id.collect);
        if (collectView != null) {
            collectView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onCollectClick(arg0);
                }

            });
        }
        
        View walletView = hasViews.findViewById(R.id.wallet);
        if (walletView != null) {
            walletView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onWalletClick(arg0);
                }

            });
        }
        
        View fansView = hasViews.findViewById(R.id.fans);
        if (fansView != null) {
            fansView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onFansClick(arg0);
                }

            });
        }
        
        View messageView = hasViews.findViewById(R.id.message);
        if (messageView != null) {
            messageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onMessageClick(arg0);
                }

            });
        }
       
        View settingView = hasViews.findViewById(R.id.setting);
        if (settingView != null) {
            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onSettingClick(arg0);
                }

            });
        }
        
        View barView = hasViews.findViewById(R.id.bars_atten);
        if (barView != null) {
            barView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View arg0) {
                	MyFragment_.this.onBarListClick(arg0);
                }

            });
        }
		
		// Called last, after every widget field, refreshLayout included, has been assigned.
		this.setupPullRefresh();
	}
    
	
	/**
	 * Copies the integer "type" argument into type when present; with no arguments or no such key,
	 * type keeps its current value.
	 */
	private void onHidden(){
    	Bundle args =getArguments();
    	if (args != null) {
    		if (args.containsKey("type")) {
    			this.type = args.getInt("type");
    		}
    
                }
    	
	}
    
	@Override
    public void onDestroy() {
		// Balances the getHelper call in initDaos; the field is nulled so the released helper is
		// not reached through it afterwards.
		OpenHelperManager.releaseHelper();
		databaseHelper = null;
        super.onDestroy();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Stored under the same "targetUid" key that restoreTargetUid reads during onCreate, so
        // the user id survives recreation.
        outState.putLong("targetUid", userId);
    }

    private void restoreTargetUid(Bundle savedInstanceState) {
    	
        // On first creation there is no bundle and userId keeps its prior value; if a bundle lacks
        // the key, getLong yields 0.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("targetUid");
        }
    }
   

	
	@Override
	public void setBadgeCount2(final long count) {
        // Posting to the main-looper Handler lets callers on any thread update badges; the
        // superclass body always runs on the UI thread, after this call has returned.
        handler.post(new Runnable() {
                @Override
                public void run() {
                	MyFragment_.super.setBadgeCount2(count);
                }
        });
	}

	@Override
	public void updateTaskBadge(final long taskCount) {
        // Same main-thread hand-off as setBadgeCount2, for the task badge.
        handler.post(new Runnable() {
                @Override
                public void run() {
                	MyFragment_.super.updateTaskBadge(taskCount);
                }
        });
	}

	@Override
	public void updateMessageBadge(final long msgCount) {
        // Same main-thread hand-off as setBadgeCount2, for the message badge.
        handler.post(new Runnable() {
                @Override
                public void run() {
                	MyFragment_.super.updateMessageBadge(msgCount);
                }
        });
	}
	
	@Override
	public void refreshBadge(){
		// The superclass refresh runs off the main thread through the BackgroundExecutor, so this
		// call returns to the caller at once.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
            public void execute() {
                    try {
                		MyFragment_.super.refreshBadge();
                    } catch (Throwable e) {
                            // Any throwable is handed to the default uncaught-exception handler
                            // instead of being lost inside the executor's worker.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
            }
		});
	}
	
	
}
