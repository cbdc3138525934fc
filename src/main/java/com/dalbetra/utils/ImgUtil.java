/*
 * Cuts the centered square out of a bitmap and masks it to a circle. A circle is drawn first, then
 * the bitmap is drawn with SRC_IN, so only the pixels inside the circle remain.
 */
package com.dalbetra.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 图片工具
 */
public class ImgUtil {
	/**
	 * 把图片裁成圆形（头像用）：取中间的正方形，圆外透明
	 * 
	 * @param bitmap
	 * @return 边长为原图短边的圆形图片，bitmap为null时返回null
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		// For a 400x300 bitmap, side is 300, left is 50 and top is 0, so the source rect is (50,
		// 0, 350, 300).
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The canvas is cleared to fully transparent, so everything outside the circle stays
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN keeps the source only where the destination, the anti-aliased circle, has alpha,
		// which gives the circle a soft edge.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, side, side), paint);
		return output;
	}
}
