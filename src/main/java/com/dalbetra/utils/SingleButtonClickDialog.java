/*
 * A one-button dialog whose title, message and button text live in the single_button_dialog
 * layout. The button dismisses the dialog and then notifies an optional listener.
 */
package com.dalbetra.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galronia.weishibao.R;

public class SingleButtonClickDialog extends Dialog implements View.OnClickListener{
    private TextView mTitle;
    private TextView mMessage;
    private Button mButton;
    /**
     * Optional; when null the button only dismisses.
     */
    protected DialogInterface.OnClickListener mOkListener;
    public SingleButtonClickDialog(Context context) {
        super(context);
        initView(context);
    }

    protected void initView(Context context) {
        // Must run before setContentView, because Android refuses window features requested after
        // content is set; it hides the built-in title so only the layout's tv_title shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.single_button_dialog);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mMessage = (TextView) findViewById(R.id.tv_content);
        mButton = (Button) findViewById(R.id.bt_sure);
        mButton.setOnClickListener(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(65280));
    }
    /**
     * 是否可以取消
     * @param isCancle
     */
    public void isCancelable(boolean isCancle){
        // One flag controls both back-button and outside-touch cancelling.
        setCancelable(isCancle);
        setCanceledOnTouchOutside(isCancle);
    }
    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title){
        // Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument lands
        // in the layout's title view.
        mTitle.setText(title);
    }
    /**
     * 设置内容
     * @param content
     */
    public void setContent(String content){
        mMessage.setText(content);
    }
    /**
     * 设置按钮点击事件
     * @param okListener
     */
    public void setButtonClick(DialogInterface.OnClickListener okListener){
        mOkListener = okListener;
    }
    /**
     * 设置按钮标题
     * @param title
     */
    public void setButtonTitle(String title){
        mButton.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_sure:
                // Dismisses first and then reports which = 0 to the listener, so the listener runs
                // after the dialog has closed.
                if(isShowing()){
                    dismiss();
                }
                if(mOkListener != null){
                    mOkListener.onClick(SingleButtonClickDialog.this, 0);
                }
                break;
        }
    }
}
