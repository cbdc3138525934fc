/*
 * Stand-in for the phone's system (test sources only): under Robolectric nothing launches the
 * activities and services that the app starts, so this does what the system would. It creates each
 * started activity and service, takes finished activities down, hands results back to the caller
 * of startActivityForResult and resumes the activity below.
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode = -1;
		Intent intent;
		/** Paused and stopped under a newer activity: taking it down only destroys it. */
		boolean stopped;
	}

	private static final List<Entry> stack = new ArrayList<Entry>();
	public static final List<Service> services = new ArrayList<Service>();

	/** Clears the activities and services that an earlier test left. */
	public static void reset() {
		stack.clear();
		for (Service s : services) {
			s.onDestroy(); // as the process ends: RegisterService frees the IM channel's UDP port
		}
		services.clear();
	}

	/** Opens the activity as the launcher would, and lets the app settle. */
	public static Activity launch(Class<? extends Activity> cls, Intent intent) {
		Entry e = new Entry();
		e.intent = intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent;
		e.controller = Robolectric.buildActivity(cls, e.intent).setup();
		stack.add(e);
		settle();
		return top();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The newest live activity of this class, or null. */
	public static <T extends Activity> T find(Class<T> cls) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (cls.isInstance(stack.get(i).controller.get())) {
				return cls.cast(stack.get(i).controller.get());
			}
		}
		return null;
	}

	/** Runs the main looper, launches what was started and ends what finished, until quiet for a while. */
	public static void settle() {
		long quietUntil = System.currentTimeMillis() + 600;
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
			if (step()) {
				quietUntil = System.currentTimeMillis() + 600;
			}
			sleep(20);
		}
	}

	/** Like settle, but stops as soon as the condition holds; fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; top activity: " + top());
			}
			step();
			sleep(20);
		}
	}

	private static boolean step() {
		boolean changed = false;
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent stopped;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			changed |= stop(stopped.getComponent().getClassName());
		}
		for (Service s : new ArrayList<Service>(services)) {
			if (shadowOf(s).isStoppedBySelf()) {
				changed |= stop(s.getClass().getName());
			}
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Service running = null;
			for (Service s : services) {
				running = s.getClass().getName().equals(started.getComponent().getClassName()) ? s : running;
			}
			if (running != null) {
				running.onStartCommand(started, 0, 1); // a running service gets the new start, as on a phone
				changed = true;
				continue;
			}
			try {
				Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				Service s = Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
				services.add(s);
			} catch (ClassNotFoundException ex) {
				throw new RuntimeException(ex);
			}
			changed = true;
		}
		ShadowActivity.IntentForResult next;
		while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			changed = true;
			if (next.intent.getComponent() == null) {
				continue; // another app's screen (browser, gallery, installer): nothing opens here
			}
			Entry e = new Entry();
			e.caller = top();
			e.requestCode = next.requestCode;
			e.intent = next.intent;
			try {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				Entry below = stack.get(stack.size() - 1);
				below.controller.pause();
				e.controller = Robolectric.buildActivity(cls, next.intent).setup();
				below.controller.stop();
				below.stopped = true;
			} catch (ClassNotFoundException ex) {
				throw new RuntimeException(ex);
			}
			stack.add(e);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
				changed = true;
				stack.remove(i);
				boolean wasTop = i == stack.size();
				if (!e.controller.get().isDestroyed()) {
					(e.stopped ? e.controller : e.controller.pause().stop()).destroy();
				}
				if (e.caller != null && e.requestCode >= 0 && !e.caller.isDestroyed()) {
					ShadowActivity child = shadowOf(e.controller.get());
					shadowOf(e.caller).receiveResult(e.intent, child.getResultCode(), child.getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).controller.restart().resume();
					stack.get(stack.size() - 1).stopped = false;
				}
			}
		}
		return changed;
	}

	/** stopService or stopSelf: the system destroys the running service of that class. */
	private static boolean stop(String className) {
		for (int i = services.size() - 1; i >= 0; i--) {
			if (services.get(i).getClass().getName().equals(className)) {
				services.remove(i).onDestroy();
				return true;
			}
		}
		return false;
	}

	/** The texts that show on the activity's screen, one a line. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			} else if (((TextView) v).getHint() != null) {
				sb.append('[').append(((TextView) v).getHint()).append("]\n");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
