package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.news.event.IdTextHolder;

import de.greenrobot.event.EventBus;

public class SearchZuoPinFragment extends BaseFragment {

    /**
     * The type is passed in the argument Bundle under "type" and read back in onCreate().
     */
    public static SearchZuoPinFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        SearchZuoPinFragment frag = new SearchZuoPinFragment_();
        frag.setArguments(args);
        return frag;
    }

    private int contentType;

    RecyclerView resultView;

    void onViewReady() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        // Without arguments, contentType keeps its default of 0.
        if (args != null) {
            contentType = args.getInt("type");
        }
    }

    /**
     * Only id 2 belongs to this tab.
     */
    public void onEventMainThread(IdTextHolder holder) {
        if (holder.id == 2) {
            String keyword = holder.text;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
