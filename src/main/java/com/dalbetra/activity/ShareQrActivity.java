/*
 * Shows a QR code that shares the current device. The code holds the JSON of an OpenID built from
 * the current device's OpenID, and MipcaActivityCapture reads it back through its ShareOpenID
 * field. Without a current device, the screen closes with a toast.
 */
package com.dalbetra.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.galronia.weishibao.R;
import com.dalbetra.bean.LoginInfo;
import com.dalbetra.bean.OpenID;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示当前设备的分享二维码。内容是OpenID的JSON（ShareOpenID），
 * 其他用户用MipcaActivityCapture扫描后，设备就分享给他。
 */
public class ShareQrActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private ImageView qrImg;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_qr);
		back = (Button) findViewById(R.id.btShareQrBack);
		qrImg = (ImageView) findViewById(R.id.iv_qrImg);
		back.setOnClickListener(this);

		LoginInfo curDevice = DevicesCache.Instance.getCurDevice();
		if (curDevice == null) {
			ToastUtil.textToastBottom(this, getResources().getString(R.string.notBindDevice),
					Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// 二维码占屏幕宽度的四分之三
		int size = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		// For example, a 1080-pixel-wide screen makes size 810, giving an 810×810 image.
		try {
			qrImg.setImageBitmap(createQrBitmap(gson.toJson(new OpenID(curDevice.getOpenID())), size));
		} catch (WriterException e) {
			ToastUtil.textToastBottom(this, e.getMessage(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btShareQrBack) {
			finish();
		}
	}

	/**
	 * 把文本编码成size*size的黑白二维码图片
	 */
	public static Bitmap createQrBitmap(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 keeps non-ASCII text intact, and a margin of one module keeps the quiet zone
		// small.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// The size is read back from the matrix rather than assumed to equal size.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so (x, y) sits at y*width+x; in an 810-wide image,
				// (5, 2) is index 1625.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
