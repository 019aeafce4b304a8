/*
 * A reusable dialog that inflates its layout in the constructor, using the overridable
 * getLayoutId, and binds view fields through the overridable initViews, so a subclass can swap
 * both before the dialog is created. onCreate then attaches the inflated root and sizes the window
 * to widthRatio of the screen width, placed by gravity. The title, message and button setters skip
 * views that are null, so a subclass layout without those ids leaves them as no-ops. dismiss and
 * onDetachedFromWindow drop the held views and activity, so those null-checking setters also do
 * nothing after the dialog is closed.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import java.lang.reflect.Field;

public class CommonDialog extends Dialog {

    /**
     * Window gravity applied in onCreate; nothing in this class changes it from centered.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Fraction of the screen width given to the window; the constructors without a ratio pass 0.8.
     */
    private double widthRatio = 0.8;
    private Activity activity;
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;  //确认button
    private Button cancelButton;//取消button
    private ViewGroup rootView;
    private EditText editText;
    private RelativeLayout editContainer;
    private TextView markView;


    /**
     * Runs getLayoutId and initViews while the superclass constructor is still running, so in a
     * subclass these overrides run before the subclass's own constructor body and field
     * initializers. A subclass field given a value in initViews must therefore have no
     * initializer, or that initializer would overwrite it.
     */
    public CommonDialog(Context context, int theme, double widthRatio) {
        super(context, theme);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        this.widthRatio = widthRatio;
        this.setCanceledOnTouchOutside(true);
        // Inflated with a null parent, so the layout's root size attributes are not applied here;
        // the window width is set in onCreate instead.
        this.rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        initViews(rootView);

    }

    public CommonDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public CommonDialog(Context context, double widthRatio) {
        this(context, R.style.BaseDialog, widthRatio);
    }


    public CommonDialog(Context context, int theme) {
        this(context, theme, 0.8);
    }


    /**
     * Overrides replace this method without calling it, so in subclasses these fields stay null
     * and the guarded setters silently do nothing.
     */
    protected void initViews(View rootView) {
        this.titleView = (TextView) rootView.findViewById(R.id.common_dialog_title);
        this.messageView = (TextView) rootView.findViewById(R.id.common_dialog_msg);
        this.confirmButton = (Button) rootView.findViewById(R.id.common_dialog_btn);
        cancelButton = (Button) rootView.findViewById(R.id.common_dialog_btn_cancel);
        this.editText = (EditText) rootView.findViewById(R.id.common_dialog_edit);
        editContainer = (RelativeLayout) rootView.findViewById(R.id.common_dialog_view);
        markView = (TextView) rootView.findViewById(R.id.common_dialog_mark);
    }

    protected int getLayoutId() {
        return R.layout.dialog_common;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.rootView);
        Window localWindow = getWindow();

        // Example: on a 1080-pixel-wide screen with a ratio of 0.8, the window is 864 pixels wide;
        // the cast truncates any fraction.
        WindowManager wm = localWindow.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = localWindow.getAttributes();
        lp.width = (int) (dm.widthPixels * widthRatio);
        lp.gravity = gravity;
        localWindow.setAttributes(lp);
    }

    /**
     * Returns null when the context was not an Activity, and also after the dialog has been
     * detached from its window.
     */
    public Activity getActivity() {
        return activity;
    }

    public void show() {
        super.show();
    }

    public void setConfirmTextColor(int color) {
        if (confirmButton != null) {
            confirmButton.setTextColor(color);
        }
    }


    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
            titleView.setVisibility(View.VISIBLE);
        }


    }

    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }


    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Always dismisses after the click, since it passes true for dismissAfter.
     */
    public void setConfirmButtonRes(int textRes, final DialogInterface.OnClickListener listener) {
        bindButtonRes(confirmButton, textRes, listener, true);
    }

    public void setConfirmButton(String text, final DialogInterface.OnClickListener listener, boolean autoDismiss) {
        bindButton(confirmButton, text, listener, autoDismiss);
    }

    public void bindButtonRes(Button button, int textRes, final DialogInterface.OnClickListener listener, final boolean dismissAfter) {
        String text = getContext().getString(textRes);
        bindButton(button, text, listener, dismissAfter);
    }

    /**
     * Any listener runs first and receives 0 as the which argument; the dialog is dismissed only
     * after that, and only if dismissAfter is set and it is still showing. A null button leaves
     * everything unchanged.
     */
    public void bindButton(Button button, String text, final DialogInterface.OnClickListener listener, final boolean dismissAfter) {

        if (button != null) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(CommonDialog.this, 0);
                    }

                    if (dismissAfter) {
                        if (CommonDialog.this.isShowing()) {
                            CommonDialog.this.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * The click dismisses the dialog passed in, not necessarily this one. The layout must contain
     * the cancel button id, because cancelButton is used here without a null check.
     */
    public void setCancelButton(boolean visible, final CommonDialog dialog2) {
        final CommonDialog dialog = dialog2;
        if (visible == true) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sets the "mShowing" flag of the dialog's superclass before dismissing it
                    Field field = dialog.getClass()
                            .getSuperclass().getDeclaredField(
                                    "mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                    dialog.dismiss();

                } catch (Exception e) {
                    // Any failure in the field lookup or dismiss is printed and swallowed, so the
                    // click never throws.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Needs the edit field in the layout; leading and trailing whitespace is removed from the
     * returned text.
     */
    public String getInputText() {
        return editText.getText().toString().trim();

    }

    /**
     * Edit mode hides the content container and shows the input and its counter; the other mode
     * does the reverse. A text that is empty or equal to the fixed placeholder string leaves the
     * input as it was. For example, "hello" fills the input and shows "5/20". Each call adds one
     * more watcher.
     */
    public void setInputMode(boolean isEdit, String text) {
        if (isEdit) {
            editContainer.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            markView.setVisibility(View.VISIBLE);
        } else {
            editContainer.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            markView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(text) && !text.equals("编辑个性签名")) {
            editText.setText(text);
            markView.setText(text.length() + "/20");
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Shows the length before the change; afterTextChanged then replaces it with the
                // new length, so the counter ends on the current count.
                markView.setText(s.toString().length() + "/20");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                markView.setText(s.toString().length() + "/20");
            }
        });
    }

    public void setCustomView(View customView) {
        this.setCustomView(customView, false);
    }

    /**
     * With replace set, every child of the root is removed, including the title and buttons.
     * Otherwise only the children of the common_dialog_view container are swapped out.
     */
    public void setCustomView(View customView, boolean replace) {
        if (replace) {
            rootView.removeAllViews();
            rootView.addView(customView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.common_dialog_view);
            container.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            container.addView(customView, params);
        }
    }

    public void dismiss() {
        super.dismiss();
        // Dropping these references makes the guarded setters no-ops after closing.
        rootView = null;
        messageView = null;
        titleView = null;
        confirmButton = null;

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.rootView = null;
        activity = null;
    }
}
