package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.UserGiftListResponse;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads launch extras and saved state into GiftGiveActivity's fields and binds its
 * views and click handlers. Start this class rather than GiftGiveActivity, or none of that binding
 * happens.
 */
public final class GiftGiveActivity_ extends GiftGiveActivity
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
	private Handler mainHandler;

	public GiftGiveActivity_() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Listeners registered between the two replaceNotifier calls attach to this instance's
		// viewBinder. The previous notifier is put back once super.onCreate returns.
		OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
		// Extras and saved state are loaded before the layout is set, so setupView and
		// showGiftData in onViewChanged already see them.
		bindAndRestore(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousBinder);
		// This call fires viewBinder, which runs onViewChanged and binds every view.
		setContentView(R.layout.activity_bar_gift_give);
	}

	/**
	 * Order matters: restoreState runs after the intent extras are read, so saved values win over
	 * intent values for giftListResponse.
	 */
	private void bindAndRestore(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		sendGift();
		restoreState(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView variant notifies, so fields are rebound whenever the content view
		// is replaced.
		viewBinder.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewBinder.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewBinder.notifyViewChanged((HasViews) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Platforms older than API 5 do not route the back key to onBackPressed themselves
		if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A missing id leaves its field null and skips its listener. The lookups themselves never
		// throw on an absent view.
		countPanel = ((LinearLayout) hasViews.findViewById(R.id.number));
		countInput = ((EditText) hasViews.findViewById(R.id.selfNumber));
		giftGrid = ((GridLayout) hasViews.findViewById(R.id.gift_items));
		headerImage = ((ImageView) hasViews.findViewById(R.id.current_gift));
		authorNameView = ((TextView) hasViews.findViewById(R.id.gift_user));
		animationLayer = ((RelativeLayout) hasViews.findViewById(R.id.root));
		emptyView = hasViews.findViewById(R.id.give);
		giftListPanel = ((LinearLayout) hasViews.findViewById(R.id.contrainer));
		overlayView = hasViews.findViewById(R.id.anim_layout);
		balanceView = ((TextView) hasViews.findViewById(R.id.ouj_coin));
		countView = ((TextView) hasViews.findViewById(R.id.gift_num));
		titleView = ((TextView) hasViews.findViewById(R.id.current_count));
		customCountPanel = ((LinearLayout) hasViews.findViewById(R.id.self));
		if (emptyView != null) {
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onSendClick(view);
				}
			});
		}
		View localView1 = hasViews.findViewById(R.id.selfNine);
		if (localView1 != null) {
			localView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit9Click(view);
				}
			});
		}
		View localView2 = hasViews.findViewById(R.id.selfEight);
		if (localView2 != null) {
			localView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit8Click(view);
				}
			});
		}
		View localView3 = hasViews.findViewById(R.id.eleven);
		if (localView3 != null) {
			localView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount9999Click(view);
				}
			});
		}
		View localView4 = hasViews.findViewById(R.id.first);
		if (localView4 != null) {
			localView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount1Click(view);
				}
			});
		}
		View localView5 = hasViews.findViewById(R.id.selfSure);
		if (localView5 != null) {
			localView5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCustomSendClick(view);
				}
			});
		}
		View localView6 = hasViews.findViewById(R.id.ten);
		if (localView6 != null) {
			localView6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount3344Click(view);
				}
			});
		}
		if (countInput != null) {
			countInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onHideKeyboardClick(view);
				}
			});
		}
		if (animationLayer != null) {
			animationLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onBackClick(view);
				}
			});
		}
		View localView7 = hasViews.findViewById(R.id.eight);
		if (localView7 != null) {
			localView7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount520Click(view);
				}
			});
		}
		View localView8 = hasViews.findViewById(R.id.third);
		if (localView8 != null) {
			localView8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount66Click(view);
				}
			});
		}
		View localView9 = hasViews.findViewById(R.id.selfOne);
		if (localView9 != null) {
			localView9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit1Click(view);
				}
			});
		}
		View localView10 = hasViews.findViewById(R.id.selfFour);
		if (localView10 != null) {
			localView10.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit4Click(view);
				}
			});
		}
		View localView11 = hasViews.findViewById(R.id.selfSeven);
		if (localView11 != null) {
			localView11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit7Click(view);
				}
			});
		}
		View localView12 = hasViews.findViewById(R.id.selfTwo);
		if (localView12 != null) {
			localView12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit2Click(view);
				}
			});
		}
		View localView13 = hasViews.findViewById(R.id.selfCancel);
		if (localView13 != null) {
			localView13.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCancelClick(view);
				}
			});
		}
		if (emptyView != null) {
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onSendClick(view);
				}
			});
		}
		View localView14 = hasViews.findViewById(R.id.five);
		if (localView14 != null) {
			localView14.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount99Click(view);
				}
			});
		}
		View localView15 = hasViews.findViewById(R.id.selfZero);
		if (localView15 != null) {
			localView15.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit0Click(view);
				}
			});
		}
		// Giving the panel any click listener makes it clickable. Taps inside it are consumed here
		// and do not reach the root view's onBackClick listener.
		if (giftListPanel != null) {
			giftListPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onNoopClick(view);
				}
			});
		}
		View localView16 = hasViews.findViewById(R.id.cancel);
		if (localView16 != null) {
			localView16.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCloseClick(view);
				}
			});
		}
		View localView17 = hasViews.findViewById(R.id.six);
		if (localView17 != null) {
			localView17.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount188Click(view);
				}
			});
		}
		View localView18 = hasViews.findViewById(R.id.selfName);
		if (localView18 != null) {
			localView18.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCustomCountClick(view);
				}
			});
		}
		View localView19 = hasViews.findViewById(R.id.selfFive);
		if (localView19 != null) {
			localView19.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit5Click(view);
				}
			});
		}
		View localView20 = hasViews.findViewById(R.id.nine);
		if (localView20 != null) {
			localView20.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount1314Click(view);
				}
			});
		}
		View localView21 = hasViews.findViewById(R.id.selfSix);
		if (localView21 != null) {
			localView21.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit6Click(view);
				}
			});
		}
		View localView22 = hasViews.findViewById(R.id.recharge);
		if (localView22 != null) {
			localView22.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onRechargeClick(view);
				}
			});
		}
		if (countView != null) {
			countView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCountClick(view);
				}
			});
		}
		View localView23 = hasViews.findViewById(R.id.open_noble);
		if (localView23 != null) {
			localView23.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onBuyNobleClick(view);
				}
			});
		}
		View localView24 = hasViews.findViewById(R.id.four);
		if (localView24 != null) {
			localView24.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount88Click(view);
				}
			});
		}
		View localView25 = hasViews.findViewById(R.id.selfThree);
		if (localView25 != null) {
			localView25.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit3Click(view);
				}
			});
		}
		View localView26 = hasViews.findViewById(R.id.second);
		if (localView26 != null) {
			localView26.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount10Click(view);
				}
			});
		}
		View localView27 = hasViews.findViewById(R.id.seven);
		if (localView27 != null) {
			localView27.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount365Click(view);
				}
			});
		}
		View localView28 = hasViews.findViewById(R.id.selfDelete);
		if (localView28 != null) {
			localView28.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDeleteDigitClick(view);
				}
			});
		}
		// Runs only after all fields and listeners are bound, so both calls can rely on them.
		setupView();
		showGiftData();
	}

	/**
	 * Reads each key only when present; an absent key leaves the field at its previous value.
	 */
	private void sendGift() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("barId")) {
				barId = extras.getLong("barId");
			}
			if (extras.containsKey("giftPostId")) {
				long postId = extras.getLong("giftPostId");
				giftPostId = postId;
			}
			if (extras.containsKey("giftListResponse")) {
				giftListResponse = (UserGiftListResponse) extras.getSerializable("giftListResponse");
			}
			if (extras.containsKey("authorId")) {
				authorId = extras.getLong("authorId");
			}
			if (extras.containsKey("mainPostId")) {
				mainPostId = extras.getLong("mainPostId");
			}
			if (extras.containsKey("authorName")) {
				authorName = extras.getString("authorName");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads the extras so fields follow the new intent. Keys missing from it keep their old
		// values.
		sendGift();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match restoreState exactly.
		savedInstanceState.putSerializable("giftListResponse", this.giftListResponse);
		savedInstanceState.putInt("selectedId", this.selectedGiftId);
		savedInstanceState.putLong("orderId", this.orderId);
	}

	/**
	 * A null bundle means a fresh start, so nothing is overwritten. A key missing from a non-null
	 * bundle yields null for the response and 0 for the ids.
	 */
	private void restoreState(Bundle onCreatedSavedInstanceState) {
		if (onCreatedSavedInstanceState != null) {
			this.giftListResponse = (UserGiftListResponse) onCreatedSavedInstanceState.getSerializable("giftListResponse");
			this.selectedGiftId = onCreatedSavedInstanceState.getInt("selectedId");
			this.orderId = onCreatedSavedInstanceState.getLong("orderId");
		}
	}

}
