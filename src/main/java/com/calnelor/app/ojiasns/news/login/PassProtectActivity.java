/*
 * Hosts the security-question setup flow for the signed-in user in R.id.content, moving among the
 * overview (ProtectFragment), the answer check (ProtectTestFragment, type 0, empty account) and
 * question setting (ProtectSetFragment). openProtectPage starts on the overview when a question
 * already exists and on setting otherwise. IntTextHolder events drive it: 2 opens the check, 1 or
 * 3 the overview, 4 opens setting with the verified answer, and 6 returns to the overview or
 * finishes.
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

public class PassProtectActivity extends BaseToolBarActivity {

    public static void openProtectPage(final Activity activity) {
        ProtectApi.queryProtectExist(new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int errorCode, ProtectExist data) {
                Intent intent = new Intent(activity, PassProtectActivity_.class);
                if (data.result) {
                    intent.putExtra("type", 0);
                }else {
                    intent.putExtra("type", 2);
                }

                activity.startActivity(intent);
            }
        });

    }


    void initFragment() {
        type = getIntent().getIntExtra("type", 0);
        showFragment(createFragment(type));
        // The steps' fragments move the flow on through IntTextHolder events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The starting step, set once in initFragment and read by event 6.
     */
    private int type;

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();
    }

    private Fragment createFragment(int type) {
        Fragment fragment = null;
        switch (type) {
            case 0:
                fragment = ProtectFragment.newInstance();
                break;
            case 1:
                fragment = ProtectTestFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                // The empty account makes ProtectTestFragment load the user's own question, and
                // type 0 makes it check with checkProtectAnswer and post event 4.
                bundle.putString("account", "");
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = ProtectSetFragment.newInstance();
                break;
        }
        return fragment;
    }

    public void onEventMainThread(IntTextHolder holder) {
        if (holder.id == 2) {
            showFragment(createFragment(1));
        } else if (holder.id == 1 || holder.id == 3) {
            showFragment(createFragment(0));
        } else if (holder.id == 4) {
            Fragment fragment = createFragment(2);
            Bundle bundle = new Bundle();
            // A non-empty answer switches ProtectSetFragment from setProtect to modifyProtect.
            bundle.putString("answer", holder.text);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (holder.id == 6) {
            // Started on the overview (type 0), back from setting returns there; started on
            // setting (type 2), nothing came before, so the activity finishes.
            if (type == 0) {
                showFragment(createFragment(0));
            }else{
                finish();
            }
        }
    }

}
