/*
 * Bottom menu for the home tab. Its action reverses a two-entry section order, stores it as a JSON
 * string array through TabOrderStore, and posts BarEvent code 3 on the default bus.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.event.BarEvent;
import com.calnelor.app.ojiasns.model2.BookItem;
import com.calnelor.app.ojiasns.model2.MyBar;
import com.calnelor.app.ojiasns.prefs.TabOrderStore;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Long-press menu of the home tab: swaps the bars section and the shelf section and saves the
 * new section order.
 */
public class LongPressMenuDialog extends BaseDialog {

    public LongPressMenuDialog(final Activity activity, final String[] tabOrder, ArrayList<MyBar> bars, ArrayList<BookItem> books) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_menu_action, null);
        TextView action = (TextView) view.findViewById(R.id.action);
        action.setText(R.string.home_swap_sections);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an order with exactly two entries is swapped. Null or any other length just
                // closes the menu without saving or posting.
                if (tabOrder != null && tabOrder.length == 2) {
                    // An order of ["a","b"] is saved as the JSON text ["b","a"].
                    new TabOrderStore(activity).tabOrder().put(JSON.toJSONString(new String[]{tabOrder[1], tabOrder[0]}));
                    EventBus.getDefault().post(new BarEvent(3));
                }
                // The dialog closes whether or not a swap happened.
                dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }
}
