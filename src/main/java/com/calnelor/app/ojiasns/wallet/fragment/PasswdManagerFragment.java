/*
 * Password management page whose handlers open either the set-password flow or the forgot-password
 * flow. Both handlers pass the URI of a BalanceActivity_ intent on to the next screen.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.wallet.BalanceActivity_;
import com.calnelor.app.ojiasns.wallet.PasswdGetCodeActivity;
import com.calnelor.app.ojiasns.wallet.PasswdInputActivity;
import com.brilavia.android.base.modules.PageBaseFragment;
import com.brilavia.android.base.modules.PageMatrixActivity;

public class PasswdManagerFragment extends PageBaseFragment {

    /**
     * Hosts PasswdManagerFragment_ in PageMatrixActivity, in the same way ObRechargeFragment.start
     * does.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PageMatrixActivity.class);
        intent.putExtra("frag_class", PasswdManagerFragment_.class.getName());
        intent.putExtra("content_resid", R.layout.activity_frag_matrix);
        context.startActivity(intent);
    }

    void setupToolbar() {
        updateTitle("密码管理");
    }

    void onSetPasswordClick(View view) {
        // toUri(0) turns the intent into a string, so it can be passed on as a plain argument.
        String rightUri = new Intent(getActivity(), BalanceActivity_.class).toUri(0);
        PasswdInputActivity.start(getActivity(), 1, null, rightUri);
    }

    void onForgetPasswordClick(View view) {
        String rightUri = new Intent(getActivity(), BalanceActivity_.class).toUri(0);
        PasswdGetCodeActivity.start(getActivity(), 2, rightUri);
    }
}
