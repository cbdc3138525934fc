/*
 * Tests the low food notice posted by PushService. With the main tabs faked as the top task,
 * starting the service must post one notification for the kitchen feeder, which is low on food.
 * The test then runs the service's private TimerTask by hand. The FoodStortPushState map holds the
 * last sent time per feeder code, so moving that time back six hours checks the repeat interval
 * without changing the clock. The second test checks that notifications shown by NotificationUtil
 * are kept and cleared by their own ids.
 */
package com.dalbetra.pet;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalbetra.activity.SectionActivity;
import com.dalbetra.notification.PushService;
import com.dalbetra.utils.NotificationUtil;
import com.galronia.weishibao.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.TimerTask;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LowFoodNoticeTest extends PetTest {

	@Test
	@SuppressWarnings("unchecked")
	public void aFeederLowOnFoodPostsTheNoticeOnceInSixHours() throws Exception {
		signIn();
		state("PT20160001").addProperty("FoodState", 1);
		addFeeder("PT20160002", "Garden feeder");
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, SectionActivity.class);
		// The fake task list puts SectionActivity on top, the situation in which the notice is
		// expected.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notices = shadowOf(manager);

		app.startService(new Intent(app, PushService.class));
		Host.settle();
		until(() -> notices.size() == 1);
		Notification n = notices.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.feedingMessage), n.extras.getString(Notification.EXTRA_TITLE));
		// A FoodState of 1 reads as 40% after the feeder's name in the notice text, and tapping
		// the notice opens the main tabs.
		assertEquals("Kitchen feeder" + app.getString(R.string.foodDeprivation) + "40%", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SectionActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// the next rounds of the timer: nothing new within six hours, then the notice again
		PushService service = (PushService) Host.services.get(0);
		Field f = PushService.class.getDeclaredField("timerTask");
		f.setAccessible(true);
		TimerTask round = (TimerTask) f.get(service);
		state("PT20160001").addProperty("FoodState", 0);
		state("PT20160002").addProperty("FoodState", 2);
		// The posted notices are cleared so the next round is counted from zero.
		manager.cancelAll();
		// Within six hours, neither the kitchen feeder at FoodState 0 nor the garden feeder at
		// FoodState 2 posts anything.
		round.run();
		assertEquals(0, notices.size());
		// six hours later (PushService reads the wall clock, which the test can't move: the last notice's time moves back)
		Field last = PushService.class.getDeclaredField("FoodStortPushState");
		last.setAccessible(true);
		Map<Object, Object> sent = (Map<Object, Object>) last.get(service);
		// The stored time moves back exactly six hours, which the next round must accept as long
		// enough.
		sent.put("PT20160001", (Long) sent.get("PT20160001") - 6 * 3600000L);
		round.run();
		assertEquals(1, notices.size());
		// FoodState 0 now reads as 20%.
		assertEquals("Kitchen feeder" + app.getString(R.string.foodDeprivation) + "20%",
				notices.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aNoticeOpeningTheLoginTakesItsOwnId() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids 7 and 8 both open the login screen; clearing 8 must leave 7 posted and nothing else.
		NotificationUtil.showNotification(app, 7, "Feeding", "Kitchen feeder", "login");
		NotificationUtil.showNotification(app, 8, "Feeding", "Garden feeder", "login");
		assertNotNull(shadowOf(manager).getNotification(7));
		NotificationUtil.clearNotification(app, 8);
		assertEquals(1, shadowOf(manager).size());
	}
}
