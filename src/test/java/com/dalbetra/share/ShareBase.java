package com.dalbetra.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.AppTest;
import com.dalbetra.application.PtouchApplication;
import com.dalbetra.bean.LogParas;
import com.dalbetra.cache.BaseCahche;
import com.dalbetra.cache.DevicesCache;
import com.dalbetra.utils.HttpUtil;
import com.galronia.weishibao.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Host;

import static org.robolectric.Shadows.shadowOf;

/** What the share tests share: a user signed in with his first feeder current, rows, popups and dialogs. */
abstract class ShareBase extends AppTest {
	/** Signs the user in (password 123456) as the login screen does and loads his feeders. */
	void signIn(String user) throws Exception {
		BaseCahche.clear();
		PtouchApplication.CurUser = user;
		PtouchApplication.CurUserPsd = "123456";
		PtouchApplication.CurUserType = 0;
		new HttpUtil().toLogin(new LogParas(user, "123456", 0));
		DevicesCache.Instance.getDeviceList();
	}

	/** The list's rows once it holds n of them (header and footer left out). */
	static View[] rows(ListView list, int n) {
		Host.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n, 10000);
		View[] v = new View[n];
		for (int i = 0; i < n; i++) {
			v[i] = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		}
		return v;
	}

	/** Types the name into the share-by-name popup and taps OK. */
	static View typeName(String name) {
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.share_name)).setText(name);
		pop.findViewById(R.id.share_ok).performClick();
		return pop;
	}

	/** The message of the newest one-button dialog, once one shows. */
	static String dialogText() {
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null, 10000);
		Dialog d = ShadowDialog.getLatestDialog();
		return text(d.getWindow().getDecorView(), R.id.tv_content);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
