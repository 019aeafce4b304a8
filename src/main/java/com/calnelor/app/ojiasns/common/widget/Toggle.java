package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch. setValue sets the state without telling the listener; a tap flips it and
 * reports the new value.
 */
public class Toggle extends Switch {
    private ToggleListener listener;

    public Toggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(boolean value) {
        setChecked(value);
    }

    public void setOnToggleChanged(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (listener != null) {
            listener.onToggleChanged(isChecked());
        }
    }

    public interface ToggleListener {
        void onToggleChanged(boolean value);
    }
}
