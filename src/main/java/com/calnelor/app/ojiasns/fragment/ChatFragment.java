/*
 * Shows the latest message trend and opens the trend timeline on tap. A pull on the header set up
 * by setupPtr and each onResume both call loadLastTrends. That method fetches /message/lastTrends,
 * writes the result into postTime and ends the pull-to-refresh state when the request finishes.
 * onChatClick opens ChatDetailFragment.
 */
package com.calnelor.app.ojiasns.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.model2.MessageTicksModel;
import com.brilavia.android.base.ApiHost;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ChatFragment extends BaseFragment {

    PtrFrameLayout ptrLayout;

    ImageView userHead;

    TextView userNick;

    TextView postTime;

    RelativeLayout chatLayout;

    void setupPtr(){
        // Allows a pull only when the content view can no longer scroll up, using the library's
        // default check.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadLastTrends();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every onResume() call, not only on pull-to-refresh.
        loadLastTrends();
    }

    void loadLastTrends(){
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/message/lastTrends");
        request.execute(new BaseJsonListener<MessageTicksModel>() {
            @Override
            public void onResult(int statusCode, MessageTicksModel result) {
                // The nick and content are joined with no separator: Ann and hi show as Annhi.
                postTime.setText(result.user.nick + result.post.content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull header's refreshing state once the request is done, skipping this
                // when ptrLayout is unset.
                if(ptrLayout != null){
                    ptrLayout.refreshComplete();
                }
            }
        });
    }

    void onChatClick(View view){
        ChatDetailFragment.open(getActivity(), 0);
    }

}
