/*
 * Shows a popup with one text field, a cancel button and an OK button whose click listener is
 * supplied by the caller. The caller reads the trimmed text through getData, usually from that
 * listener. The constructor already dims the host activity's window to alpha 0.7, so merely
 * creating the popup dims the screen before it is shown; dismiss, which the cancel button also
 * calls, sets the alpha back to 1.0. The constructor also sets WheelMain's start year through a
 * static setter, which is shared by every WheelMain in the process.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galronia.weishibao.R;
import com.widget.time.WheelMain;

public class EditRegistInfoPopupWindow extends PopupWindow {
    private Button btn_cancel, btn_ok;
    /**
     * Kept so dismiss can reach the same activity window that the constructor dimmed.
     */
    Activity context;
    private View mMenuView;
    EditText petCondition;
    public EditRegistInfoPopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_edit_regist_info, null);
        // A static setting on WheelMain, so it stays in effect after this popup is gone.
        WheelMain.setSTART_YEAR(1900);
        petCondition = (EditText) mMenuView.findViewById(R.id.ed_pet_question);
        btn_cancel = (Button) mMenuView.findViewById(R.id.regist_cancle);
        btn_ok = (Button) mMenuView.findViewById(R.id.regist_ok);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置按钮监听
        btn_ok.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Integer division runs first; for a 1080-pixel-wide display, 1080/7 is 154, times 6 gives
        // 924.
        this.setWidth(windowManager.getDefaultDisplay().getWidth()/7*6);
        // 设置弹出窗体的高
        this.setHeight(windowManager.getDefaultDisplay().getHeight() / 2);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Dims the host window here rather than on show; only dismiss below restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.7f;
        context.getWindow().setAttributes(lp);

    }

    /**
     * Returns the trimmed text, or an empty string when nothing was typed.
     */
    public String getData() {
        return petCondition.getText().toString().trim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1.0f;
        context.getWindow().setAttributes(lp);
    }
}
