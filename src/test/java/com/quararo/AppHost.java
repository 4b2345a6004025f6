package com.quararo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.quararo.adapter.holder.MsgListHolder;
import com.quararo.app.constant.AppConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.LoginWS;
import com.quararo.webservice.endpoint.SignUpByUserNameWS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Plays the part of the Android host for tests and the start command: Robolectric's TabHost only
 * records tabs, so the tab's intent is started here and its window put into the tab content, as
 * Android's LocalActivityManager does; the app's worker threads are waited for while the main
 * looper runs.
 */
public final class AppHost {
	private AppHost() {
	}

	/** The seeded host of the replacement web service's data file. */
	public static final String HOST = "host@example.com", HOST_PASS = "host123";

	/** Forgets the process-wide login, as a fresh start of the app would. */
	public static void loggedOut() {
		AppConst.userState.setLoggedIn(false, 0, null, null, 0, null);
	}

	/** Logs in through the app's own LoginWS and records the user as the login screens do. */
	public static long logIn(String name, String pass) {
		Message msg = new Message();
		MsgWrapper.wrap(new LoginWS().request(name, pass), msg);
		Bundle b = msg.getData();
		if (msg.what != 1) {
			throw new AssertionError("login refused: " + b);
		}
		long uid = Utils.toLongValue(b.getString("uid"), 0);
		AppConst.userState.setLoggedIn(true, uid, b.getString("uname"), b.getString("uphoto"),
				Utils.toIntValue(b.getString("hasuphoto")), b.getString("uphone"));
		return uid;
	}

	/** Signs a new traveller up through the app's own client, then logs them in. */
	public static long signUpAndLogIn(String name, String pass) {
		Message msg = new Message();
		MsgWrapper.wrap(new SignUpByUserNameWS().request(RuntimeEnvironment.getApplication(), name, pass, null, null, null), msg);
		if (msg.what != 1) {
			throw new AssertionError("sign-up refused: " + msg.getData());
		}
		return logIn(name, pass);
	}

	/** Starts an activity from its intent, as the system would. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that {@code from} asked for last, or fails when it asked for none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return start(expected, intent);
	}

	/** Starts the current tab's activity inside the tab root's content area and returns it. */
	public static Activity showTab(TabActivity root) {
		ShadowTabHost tabs = shadowOf(root.getTabHost());
		Intent intent = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> child;
		try {
			child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// the tab root is the parent of its tabs' activities
		shadowOf(child.get()).setParent(root);
		child.create().start().postCreate(null).resume();
		FrameLayout content = (FrameLayout) root.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(child.get().getWindow().getDecorView());
		return child.get();
	}

	/** Runs the main looper for {@code millis} of app time while worker threads go on. */
	public static void settle(long millis) {
		for (long t = 0; t < millis; t += 100) {
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Scrolls the list to its last row (a paged list's footer) and waits until the list shows it. */
	public static void showLastRow(ListView list) {
		waitFor(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
		});
	}

	/** The message ids of a message list's rows, in order. */
	public static List<String> msgIds(ListAdapter rows) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			Object tag = ((View) rows.getItem(i)).getTag();
			ids.add(tag instanceof MsgListHolder ? ((MsgListHolder) tag).itemId : (String) tag);
		}
		return ids;
	}

	/** The texts that {@code a}'s window shows, one a line. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of every visible TextView below {@code v}, one a line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
