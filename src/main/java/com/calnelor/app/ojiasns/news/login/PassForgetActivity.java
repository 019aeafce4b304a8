/*
 * Hosts the forgotten-password flow for one account, showing one step at a time in R.id.content:
 * the answer check (ProtectTestFragment with type 1) and then the new-password page
 * (PassChangeFragment). openForAccount starts it only after the server confirms a question exists
 * for that account. Event 10 carries the verified answer into the new-password page, 11 returns to
 * the answer check and 12 finishes; the account from the intent goes into every step's arguments.
 */
package com.calnelor.app.ojiasns.news.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.event.IntTextHolder;
import com.calnelor.app.ojiasns.news.util.ProtectApi;

import de.greenrobot.event.EventBus;
import com.brilavia.android.base.utils.ui.DialogHelper;

/**
 * 修改密码的流程
 *
 * 有密保：密保验证->改密码页
 */
public class PassForgetActivity extends BaseToolBarActivity {

    public static void openForAccount(final Activity activity, final String account) {
        ProtectApi.checkAuthExist(activity, account, new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int errorCode, ProtectExist data) {
                // A true result opens the activity on type 0, the answer check; the intent is
                // started from inside the callback once the check returns.
                if(data.result){
                    Intent intent = new Intent(activity, PassForgetActivity_.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("account", account);
                    activity.startActivity(intent);
                }else {
                    DialogHelper.showToast("没有设置密保，无法找回密码");
                }
            }
        });

    }


    /**
     * Runs from PassForgetActivity_.onViewChanged, after the layout exists; an intent without a
     * type extra falls back to 0.
     */
    void initFragment() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            account = intent.getStringExtra("account");
        }
        showFragment(createFragment(type));
        // The steps' fragments move the flow on through IntTextHolder events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private int type;
    private String account;

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace drops the previous step and nothing goes on the back stack, so the back key
        // leaves the activity instead of stepping back.
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();
    }


    private String answer;

    private Fragment createFragment(int type){
        Fragment fragment = null;
        switch (type){
            case 0:
                fragment = ProtectTestFragment.newInstance();
                Bundle bundle = new Bundle();
                // Type 1 makes ProtectTestFragment verify with checkAuthAnswer for this account,
                // post event 10, and finish the activity on back.
                bundle.putInt("type",1);
                bundle.putString("account", account);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = PassChangeFragment.newInstance();
                Bundle bundle1 = new Bundle();
                bundle1.putString("account", account);
                fragment.setArguments(bundle1);
                break;
        }
        return fragment;
    }

    public void onEventMainThread(IntTextHolder holder){
        if(holder.id == 10){
            answer = holder.text;

            PassChangeFragment fragment = (PassChangeFragment) createFragment(1);
            Bundle bundle = fragment.getArguments();
            // The bundle from createFragment(1) already holds account, so both keys
            // PassChangeFragment reads end up together.
            bundle.putString("answer", answer);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }else if(holder.id == 11){
            showFragment(createFragment(0));
        }else if(holder.id == 12){
            finish();
        }
    }
}
