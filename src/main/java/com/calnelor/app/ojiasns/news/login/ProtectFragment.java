/*
 * Overview step of the setup flow with a fixed title: tapping change posts event 2, which
 * PassProtectActivity answers with the answer check, and back closes the activity.
 */
package com.calnelor.app.ojiasns.news.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.news.event.IntTextHolder;

import de.greenrobot.event.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProtectFragment extends BaseFragment {
    ImageView backView;

    TextView titleView;

    void initTitle(){
        titleView.setText("密保设置");
    }

    void onChangeClick(View view){
        EventBus.getDefault().post(new IntTextHolder(2));
    }

    /**
     * Finishes through getActivity() directly; no event is posted.
     */
    void onBackClick(View view){

        getActivity().finish();
    }

    public static ProtectFragment newInstance() {
        // Returns the subclass that binds views and listeners.
        return new ProtectFragment_();
    }
}
