/*
 * Popup gallery of saved screenshots. The constructor lists the .jpg files once, picks the title
 * by whether any were found, and sizes the window to the full width and half the screen height.
 * The grid adapter then decodes a scaled-down thumbnail for each cell as it is shown. The list is
 * not reloaded while the popup is open.
 */
package com.dalbetra.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galronia.weishibao.R;
import com.dalbetra.application.AppParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 互动界面的相册：以网格显示AppParameter.GALLERY_FILE里保存的截图（.jpg），最新的在前
 */
public class CameraListPopupWindow extends PopupWindow {

	Activity context;
	private View mMenuView;
	private GridView gridView;
	private TextView titleText;
	private List<File> photos = new ArrayList<File>();
	/**
	 * 缩略图的边长：屏幕宽度的三分之一（网格三列）
	 */
	private int thumbSize;

	public CameraListPopupWindow(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_camera, null);
		gridView = (GridView) mMenuView.findViewById(R.id.gridview);
		titleText = (TextView) mMenuView.findViewById(R.id.camera_text);

		loadPhotos();
		titleText.setText(context.getResources().getString(
				photos.size() > 0 ? R.string.gallery : R.string.garelly_nomore));

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Integer division, e.g. a 1080-pixel-wide screen gives 360-pixel thumbnails.
		thumbSize = wm.getDefaultDisplay().getWidth() / 3;
		gridView.setAdapter(new PhotoAdapter());

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(wm.getDefaultDisplay().getHeight() / 2);
		// 可聚焦，返回键和点窗外都会关闭
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// Partly see-through black backdrop, with alpha 0xB0.
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
	}

	/**
	 * 读取相册目录里的.jpg文件；文件名是保存时的毫秒数，倒序即最新在前
	 */
	private void loadPhotos() {
		File[] files = AppParameter.GALLERY_FILE.listFiles();
		// listFiles returns null when the directory is missing or unreadable; the list then stays
		// empty and the title shows the empty-gallery text.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(".jpg")) {
				photos.add(f);
			}
		}
		// Files compare by path name as text, so names of equal length sort by number, e.g.
		// 123.jpg before 456.jpg; reversing the list puts the newest first.
		Collections.sort(photos);
		Collections.reverse(photos);
	}

	/**
	 * 按缩略图大小缩小后解码，避免整张图片占用内存
	 */
	static Bitmap decodeThumb(File file, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the dimensions are read and no pixels are allocated.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// Doubles the sample while the halved image still covers size in both directions. For
		// 1920×1080 with size 360, 960×540 passes but 480×270 fails, so the sample is 2 and the
		// thumbnail decodes at 960×540.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			if (convertView == null) {
				// Inflated only when no view is recycled; the ImageView is kept as the tag, so
				// reuse skips findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
				image = (ImageView) convertView.findViewById(R.id.album_image);
				convertView.setTag(image);
			} else {
				image = (ImageView) convertView.getTag();
			}
			// Decoded on the UI thread each time a cell is bound; a recycled view gets the new
			// bitmap in place of the old one.
			image.setImageBitmap(decodeThumb(photos.get(position), thumbSize));
			return convertView;
		}
	}
}
