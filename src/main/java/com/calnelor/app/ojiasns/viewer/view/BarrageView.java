/*
 * A RelativeLayout that holds barrage item views, keeping inflated items in a pool and adding each
 * newly inflated one as a child.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.viewer.ViewerBase;

import java.util.ArrayList;

public class BarrageView extends RelativeLayout{
    private ViewerBase adapter;
    private ArrayList<View> items;
    private ArrayList<View> itemPool;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<View>();
        itemPool = new ArrayList<View>();
    }

    public void setAdapter(ViewerBase adapter){
        this.adapter = adapter;
    }

    /**
     * With an empty pool it inflates item_read_barrage, stores it and adds it as a child;
     * otherwise it returns the first pooled view, which stays in the pool, so later calls return
     * that same view.
     */
    private View getItem(){
        View view;
        if (itemPool.size() == 0){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_read_barrage, null);
            itemPool.add(view);
            addView(view);
        }else {
            view = itemPool.get(0);
        }
        return view;
    }

}
