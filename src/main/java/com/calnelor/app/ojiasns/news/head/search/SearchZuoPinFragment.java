package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.calnelor.app.ojiasns.base.fragment.BaseFragment;
import com.calnelor.app.ojiasns.news.event.IdTextHolder;

import de.greenrobot.event.c;

public class SearchZuoPinFragment extends BaseFragment {

    /**
     * The type is passed in the argument Bundle under "type" and read back in a().
     */
    public static SearchZuoPinFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        SearchZuoPinFragment frag = new SearchZuoPinFragment_();
        frag.g(args);
        return frag;
    }

    private int contentType;

    RecyclerView resultView;

    void onViewReady() {

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        c.a().a(this);
        Bundle args = h();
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
    public void u() {
        super.u();
        c.a().b(this);
    }

}
