package com.dalbetra.my;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.dalbetra.activity.*;
import com.dalbetra.utils.FileUtil;
import com.galronia.weishibao.R;
import org.junit.Test;
import java.io.FileOutputStream;
import stubserver.Host;

public class ShotTest extends UserCentreTest {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/my/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	static void shotDialog(String name) throws Exception {
		View v = dialog().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/my/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test
	public void shots() throws Exception {
		MyActivity my = openMy();
		shot(my, "my_blue");
		click(my, R.id.llEditUserMessage);
		shot(Host.top(), "info");
		click(Host.top(), R.id.tr_userBirth);
		shot(Host.top(), "edit");
		FileUtil.setPreferencesString("themeStyle", "theme", "1");
		my = (MyActivity) Host.launch(MyActivity.class, null);
		shot(my, "my_red");
		click(my, R.id.tr_AlterPsd);
		shot(Host.top(), "psd_red");
	}
}
