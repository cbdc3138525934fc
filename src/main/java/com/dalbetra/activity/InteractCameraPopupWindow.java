/*
 * A non-focusable popup that shows one bitmap passed in by the caller. The constructor inflates
 * the popup layout, puts the bitmap into its ImageView and sizes the window from the default
 * display, so all of this is done before the caller shows it.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galronia.weishibao.R;

/**
 * 定义一个PopupWindow类，构造函数中传入父窗口context和要显示的图片
 */
public class InteractCameraPopupWindow extends PopupWindow {
	
    Activity context;
    private View mMenuView;
    ImageView image;


    public InteractCameraPopupWindow(Activity context, Bitmap bm) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_interact_camera, null);
        image = (ImageView) mMenuView.findViewById(R.id.interact_camera);
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // 设置弹出窗体的View
 
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽、高
        this.setWidth(wm.getDefaultDisplay().getWidth()/15*14);
        // Both sizes divide before they multiply: on a 1080 by 1920 display the width is
        // 1080/15*14 = 1008 and this height is 1920/11*6 = 1044.
        this.setHeight(wm.getDefaultDisplay().getHeight()/11*6);
        // 设置弹出窗体不可聚焦
 
        this.setFocusable(false);
 
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x0000ff00);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
 
        image.setImageBitmap(bm);
    }
    @Override
    public void dismiss(){
		super.dismiss();
	}
}
