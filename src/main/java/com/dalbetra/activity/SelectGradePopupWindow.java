/*
 * Shows a dimmed pop-up with three rating bars and cancel and OK buttons, and averages the three
 * ratings on request. The caller's listener handles OK and reads the score through getData.
 * Showing the pop-up lowers the host window's alpha, and dismiss restores it and shows the host's
 * grade label again. Lifting a touch above the content layout also dismisses it.
 */
package com.dalbetra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.galronia.weishibao.R;

/**
 * 弹出的Popup窗口
 *
 */
public class SelectGradePopupWindow extends PopupWindow{
	private Button btn_cancel;
	private Button btn_ok;
	private View mMenuView;
	TextView toGrade;
	Activity context;
	/**
	 * grade1 starts at 3 and the others at 0, so an untouched pop-up averages to 1.0.
	 */
	float grade=-1,grade1=3,grade2=0,grade3=0;

	/**
	 * SelectGradePopupWindow构造函数
	 * @param context 上下文
	 * @param btnEvent 点击事件监听
	 */
	public SelectGradePopupWindow(Activity context, OnClickListener btnEvent) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_window, null);
		// Looked up in the host activity, not the pop-up, so the host layout must contain this id.
		toGrade=(TextView)context.findViewById(R.id.his_med_toGrade);

		RatingBar ratingBar1=(RatingBar)mMenuView.findViewById(R.id.rating1);
		RatingBar ratingBar2=(RatingBar)mMenuView.findViewById(R.id.rating2);
		RatingBar ratingBar3=(RatingBar)mMenuView.findViewById(R.id.rating3);

		btn_cancel = (Button) mMenuView
				.findViewById(R.id.rating_cancle);
		btn_ok = (Button) mMenuView.findViewById(R.id.rating_ok);

		//取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		//评价按钮监听
		btn_ok.setOnClickListener(btnEvent);

		ratingBar1.setOnRatingBarChangeListener(new onRatingBarChangeListener());
		ratingBar2.setOnRatingBarChangeListener(new onRatingBarChangeListener());
		ratingBar3.setOnRatingBarChangeListener(new onRatingBarChangeListener());

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Integer division happens before the multiply: a 1080-pixel width gives 1080/7 = 154,
		// then 154*6 = 924.
		this.setWidth(wm.getDefaultDisplay().getWidth()/7*6);
		// 设置弹出窗体的高
		this.setHeight(wm.getDefaultDisplay().getHeight()/2);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		//透明度
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Dims the host window while the pop-up is open; dismiss restores it to 1.
		lp.alpha = 0.7f;
		context.getWindow().setAttributes(lp);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP above the top of pop_layout counts as outside the content and
				// dismisses. Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();//找到选择内容布局Id，获得顶部位置
				int y=(int) event.getY();//获取点击纵坐标
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){//如果点击位置在选择内容之上，说明是点击的外边，销毁霸屏弹出框
						dismiss();
					}
				}
				return true;
			}
		});

	}


	/**
	 * 获取评分
	 * @return 三项评分的平均（0到5，和病例、医生的评分一样）
	 */
	public float getData(){
		// Averages the three bars; for ratings 5, 4 and 3 it returns 4.0.
		grade=(grade1+grade2+grade3)/3;
		return grade;

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs for every dismissal, including cancel, an outside touch or a dismiss call by the
		// caller.
		toGrade.setVisibility(View.VISIBLE);
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 1f;
		context.getWindow().setAttributes(lp);
	}

	class onRatingBarChangeListener implements OnRatingBarChangeListener{

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromTouch) {
			// One listener class serves all three bars and stores the rating by the bar's id.
			switch (ratingBar.getId()) {
				case R.id.rating1:
					grade1=rating;
					break;
				case R.id.rating2:
					grade2=rating;
					break;case R.id.rating3:
					grade3=rating;
					break;
			}
		}
	}



}
