/*
 * Sets up the gift-giving screen on top of GiftGiveActivity. It copies launch extras and saved
 * state into the parent's fields, inflates the layout, then looks up each view and routes its
 * clicks to the parent's handlers. While it registers itself, onCreate installs its own
 * OnViewChangedNotifier, so the later setContentView call reaches onViewChanged through
 * viewBinder. The order has to be extras first, saved state second and layout last, so the fields
 * are already filled when onViewChanged ends by calling setupView and showGiftData. The
 * giftListResponse, selectedGiftId and orderId values survive recreation through
 * onSaveInstanceState and restoreState.
 */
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
 * Only this subclass does the view lookup, listener wiring and extra reading below, so starting
 * GiftGiveActivity directly leaves all of that undone.
 */
public final class GiftGiveActivity_ extends GiftGiveActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Collects the listeners registered during onCreate and tells them when a content view is set;
	 * each setContentView overload notifies it only after the view is attached.
	 */
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
	/**
	 * The constructor binds this handler to the main looper, so anything posted through it runs on
	 * the UI thread whichever thread posts it.
	 */
	private Handler mainHandler;

	public GiftGiveActivity_() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Making viewBinder the current static notifier sends the registration inside
		// bindAndRestore to this instance's binder; the previous notifier is put back right after
		// super.onCreate, so later registrations go to whichever notifier was active before.
		OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
		// This runs before super.onCreate and before any layout exists, so extras and saved state
		// are in the fields before onViewChanged uses them.
		bindAndRestore(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousBinder);
		// Inflating here fires notifyViewChanged, which calls onViewChanged and binds every view,
		// so this listener must already be registered by the step above.
		setContentView(R.layout.activity_bar_gift_give);
	}

	private void bindAndRestore(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		// sendGift only copies intent extras into fields; it sends nothing itself.
		sendGift();
		// Saved state is read after the extras, so on recreation the saved giftListResponse
		// replaces the one from the intent.
		restoreState(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The notification comes after super has attached the layout; before that, findViewById in
		// onViewChanged would find none of these views.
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
		// In every case the event still goes to super.onKeyDown, and its result is returned.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// findViewById returns null for an id missing from the current layout; the field then
		// stays null, which is why each listener below is set only after a null check.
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
		// The keypad ids selfZero through selfNine each call one onDigitNClick handler, and
		// selfDelete, selfCancel and selfSure call onDeleteDigitClick, onCancelClick and
		// onCustomSendClick.
		View selfNineView = hasViews.findViewById(R.id.selfNine);
		if (selfNineView != null) {
			selfNineView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit9Click(view);
				}
			});
		}
		View selfEightView = hasViews.findViewById(R.id.selfEight);
		if (selfEightView != null) {
			selfEightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit8Click(view);
				}
			});
		}
		// The preset ids first through eleven each call their own onCount...Click handler, so the
		// id a button has in the layout decides which handler it triggers.
		View elevenView = hasViews.findViewById(R.id.eleven);
		if (elevenView != null) {
			elevenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount9999Click(view);
				}
			});
		}
		View firstView = hasViews.findViewById(R.id.first);
		if (firstView != null) {
			firstView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount1Click(view);
				}
			});
		}
		View selfSureView = hasViews.findViewById(R.id.selfSure);
		if (selfSureView != null) {
			selfSureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCustomSendClick(view);
				}
			});
		}
		View tenView = hasViews.findViewById(R.id.ten);
		if (tenView != null) {
			tenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount3344Click(view);
				}
			});
		}
		// Taps on the count input are routed to onHideKeyboardClick.
		if (countInput != null) {
			countInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onHideKeyboardClick(view);
				}
			});
		}
		// A click anywhere on the root layout that no clickable child takes goes to onBackClick.
		if (animationLayer != null) {
			animationLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onBackClick(view);
				}
			});
		}
		View eightView = hasViews.findViewById(R.id.eight);
		if (eightView != null) {
			eightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount520Click(view);
				}
			});
		}
		View thirdView = hasViews.findViewById(R.id.third);
		if (thirdView != null) {
			thirdView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount66Click(view);
				}
			});
		}
		View selfOneView = hasViews.findViewById(R.id.selfOne);
		if (selfOneView != null) {
			selfOneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit1Click(view);
				}
			});
		}
		View selfFourView = hasViews.findViewById(R.id.selfFour);
		if (selfFourView != null) {
			selfFourView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit4Click(view);
				}
			});
		}
		View selfSevenView = hasViews.findViewById(R.id.selfSeven);
		if (selfSevenView != null) {
			selfSevenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit7Click(view);
				}
			});
		}
		View selfTwoView = hasViews.findViewById(R.id.selfTwo);
		if (selfTwoView != null) {
			selfTwoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit2Click(view);
				}
			});
		}
		View selfCancelView = hasViews.findViewById(R.id.selfCancel);
		if (selfCancelView != null) {
			selfCancelView.setOnClickListener(new View.OnClickListener() {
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
		View fiveView = hasViews.findViewById(R.id.five);
		if (fiveView != null) {
			fiveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount99Click(view);
				}
			});
		}
		View selfZeroView = hasViews.findViewById(R.id.selfZero);
		if (selfZeroView != null) {
			selfZeroView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit0Click(view);
				}
			});
		}
		// Giving the panel its own click listener makes it clickable, so taps inside it are
		// consumed there and do not fall through to the root's onBackClick.
		if (giftListPanel != null) {
			giftListPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onNoopClick(view);
				}
			});
		}
		View cancelView = hasViews.findViewById(R.id.cancel);
		if (cancelView != null) {
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCloseClick(view);
				}
			});
		}
		View sixView = hasViews.findViewById(R.id.six);
		if (sixView != null) {
			sixView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount188Click(view);
				}
			});
		}
		View selfNameView = hasViews.findViewById(R.id.selfName);
		if (selfNameView != null) {
			selfNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCustomCountClick(view);
				}
			});
		}
		View selfFiveView = hasViews.findViewById(R.id.selfFive);
		if (selfFiveView != null) {
			selfFiveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit5Click(view);
				}
			});
		}
		View nineView = hasViews.findViewById(R.id.nine);
		if (nineView != null) {
			nineView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount1314Click(view);
				}
			});
		}
		View selfSixView = hasViews.findViewById(R.id.selfSix);
		if (selfSixView != null) {
			selfSixView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit6Click(view);
				}
			});
		}
		View rechargeView = hasViews.findViewById(R.id.recharge);
		if (rechargeView != null) {
			rechargeView.setOnClickListener(new View.OnClickListener() {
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
		View openNobleView = hasViews.findViewById(R.id.open_noble);
		if (openNobleView != null) {
			openNobleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onBuyNobleClick(view);
				}
			});
		}
		View fourView = hasViews.findViewById(R.id.four);
		if (fourView != null) {
			fourView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount88Click(view);
				}
			});
		}
		View selfThreeView = hasViews.findViewById(R.id.selfThree);
		if (selfThreeView != null) {
			selfThreeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDigit3Click(view);
				}
			});
		}
		View secondView = hasViews.findViewById(R.id.second);
		if (secondView != null) {
			secondView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount10Click(view);
				}
			});
		}
		View sevenView = hasViews.findViewById(R.id.seven);
		if (sevenView != null) {
			sevenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onCount365Click(view);
				}
			});
		}
		View selfDeleteView = hasViews.findViewById(R.id.selfDelete);
		if (selfDeleteView != null) {
			selfDeleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GiftGiveActivity_.this.onDeleteDigitClick(view);
				}
			});
		}
		// These two run only after every field above is assigned, and they run again on every
		// setContentView call, because each overload notifies viewBinder.
		setupView();
		showGiftData();
	}

	/**
	 * Reads each key only when present; an absent key leaves the field at its previous value.
	 */
	private void sendGift() {
		// getExtras returns null when the intent carries no extras, and then no field changes at
		// all.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// barId, giftPostId, authorId and mainPostId are read with getLong, so the sender must
			// put them as longs; a value stored as an int reads back as 0.
			if (extras.containsKey("barId")) {
				barId = extras.getLong("barId");
			}
			if (extras.containsKey("giftPostId")) {
				long postId = extras.getLong("giftPostId");
				giftPostId = postId;
			}
			if (extras.containsKey("giftListResponse")) {
				// The cast relies on the sender having stored a UserGiftListResponse under this
				// key; any other Serializable type throws ClassCastException here.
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
		// Re-reading here keeps the fields in line with the newest intent, but views already bound
		// are not rebuilt by this call.
		sendGift();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match restoreState exactly; barId, authorId and the other launch extras
		// are not saved because getIntent still returns them after recreation.
		savedInstanceState.putSerializable("giftListResponse", this.giftListResponse);
		savedInstanceState.putInt("selectedId", this.selectedGiftId);
		savedInstanceState.putLong("orderId", this.orderId);
	}

	private void restoreState(Bundle onCreatedSavedInstanceState) {
		if (onCreatedSavedInstanceState != null) {
			this.giftListResponse = (UserGiftListResponse) onCreatedSavedInstanceState.getSerializable("giftListResponse");
			// getInt and getLong return 0 for a missing key, so a bundle without these entries
			// resets selectedGiftId and orderId to 0.
			this.selectedGiftId = onCreatedSavedInstanceState.getInt("selectedId");
			this.orderId = onCreatedSavedInstanceState.getLong("orderId");
		}
	}

}
