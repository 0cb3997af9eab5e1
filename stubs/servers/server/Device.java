package server;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.uzmap.pkg.openapi.ExternalActivity;

/**
 * The phone around the app, under Robolectric, for the start and the tests: it launches the manifest's
 * MAIN/LAUNCHER activity, plays the activity manager (opens the activities the app starts, closes finished ones
 * and resumes the one below), runs the main looper in real time, and acts as the user (views by id name, Back)
 * and as the HTML5 page.
 */
public final class Device {
	/** Intents for no activity of the app (install, dial, browser ...), in order. */
	public static final List<Intent> otherIntents = new ArrayList<Intent>();
	private static final List<ActivityController<?>> stack = new ArrayList<ActivityController<?>>();
	private static Instant clock;
	private static Instant drawn = Instant.EPOCH;
	private static Bitmap screen;
	private static boolean away;
	private static Application owner;

	private Device() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Taps the launcher icon: starts the manifest's MAIN/LAUNCHER activity when none of the app is open (else the
	 * open one comes to the front again) and returns the top activity. A new Robolectric application starts afresh.
	 */
	public static Activity launch() {
		if (owner != app()) {
			owner = app();
			stack.clear();
			otherIntents.clear();
			clock = null;
			services();
			// The phone's media store, which Robolectric lacks.
			Robolectric.setupContentProvider(MediaProvider.class, "media");
			// The phone plays any sound file; each lasts a second.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		if (stack.isEmpty()) {
			start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		} else if (away) {
			stack.get(stack.size() - 1).restart().resume();
		}
		away = false;
		return top();
	}

	/** The activity on top, or null when none is open. */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for ms of real time: its clock follows real time, so timers and delays fire. */
	public static void run(long ms) {
		Instant end = Instant.now().plusMillis(ms);
		do {
			Instant now = Instant.now();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.between(clock == null ? now : clock, now));
			clock = now;
			settle();
			display();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// the looper keeps running
			}
		} while (Instant.now().isBefore(end));
	}

	/** Runs the main looper in real time until done holds, for at most ms; returns whether it holds. */
	public static boolean runUntil(BooleanSupplier done, long ms) {
		Instant end = Instant.now().plusMillis(ms);
		while (!done.getAsBoolean() && Instant.now().isBefore(end)) {
			run(20);
		}
		return done.getAsBoolean();
	}

	/** The n-th (from 0) shown view with this id name, top window first ("android:button1": the platform's id). */
	public static View view(String idName, int n) {
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		List<View> windows = windows();
		for (int w = windows.size() - 1; w >= 0; w--) {
			for (View v : views(windows.get(w))) {
				if (id != 0 && v.getId() == id && v.isShown() && n-- == 0) {
					return v;
				}
			}
		}
		throw new IllegalArgumentException("no view " + idName + " on screen");
	}

	public static View view(String idName) {
		return view(idName, 0);
	}

	/** Taps a view; in a row of a list or grid that has no click of its own, the row is tapped, as a finger does. */
	public static void tap(View v) {
		AdapterView<?> list = listOf(v);
		if (list != null) {
			int at = list.getPositionForView(v);
			list.performItemClick(v, at, list.getItemIdAtPosition(at));
		} else {
			v.performClick();
		}
		settle();
	}

	/** Long-presses a view; in a list row without a long click of its own, the row is long-pressed. */
	public static void longTap(View v) {
		AdapterView<?> list = listOf(v);
		if (list != null && list.getOnItemLongClickListener() != null) {
			int at = list.getPositionForView(v);
			list.getOnItemLongClickListener().onItemLongClick(list, v, at, list.getItemIdAtPosition(at));
		} else {
			v.performLongClick();
		}
		settle();
	}

	private static AdapterView<?> listOf(View v) {
		for (View in = v; !in.isClickable() && !in.isLongClickable() && in.getParent() instanceof View;
				in = (View) in.getParent()) {
			if (in.getParent() instanceof AdapterView) {
				return (AdapterView<?>) in.getParent();
			}
		}
		return null;
	}

	/** What a view shows: its text, a web view's URL, else its class. */
	public static String text(View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString()
				: v instanceof WebView ? "web " + ((WebView) v).getUrl() : v.getClass().getSimpleName();
	}

	/** Presses Back in the top window (a dialog when one shows). */
	public static void back() {
		List<View> windows = windows();
		View root = windows.get(windows.size() - 1);
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/**
	 * Drags a finger over the view with this id name by half its height, down (pulling the content past its top)
	 * or up (past its bottom), and lifts it.
	 */
	public static void pull(String idName, boolean down) {
		View v = view(idName);
		float x = v.getWidth() / 2f, from = v.getHeight() * (down ? 0.25f : 0.75f);
		float by = v.getHeight() * (down ? 0.5f : -0.5f);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, from + by, 0));
		settle();
	}

	/** The phone's GPS has a fix here now (location permission granted, GPS on). */
	public static void locate(double latitude, double longitude) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/** The open HTML5 host (the topmost ExternalActivity, i.e. LoginActivity), or null. */
	public static ExternalActivity page() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get() instanceof ExternalActivity) {
				return (ExternalActivity) stack.get(i).get();
			}
		}
		return null;
	}

	/** The HTML5 page sends an event with its data (JSON text, or a plain string for "Push"). */
	public static void html5(String name, String extra) {
		page().dispatchHtml5Event(name, extra);
		settle();
	}

	/** The top activity's windows (its own, dialogs, popups), bottom first. */
	public static List<View> windows() {
		List<View> windows = new ArrayList<View>();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View root = wm.getRootView(name);
			if (root != null && root.getVisibility() == View.VISIBLE && top() != null
					&& (root == top().getWindow().getDecorView() || activityOf(root.getContext()) == top())) {
				windows.add(root);
			}
		}
		// a dialog shown in onResume is added before its activity's window, yet shows above it
		windows.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
		return windows;
	}

	/** Prints the top activity and, per window, each shown view with an id of the app or a text. */
	public static void show(PrintStream out) {
		out.println(top() == null ? "no activity" : top().getClass().getSimpleName());
		for (View root : windows()) {
			out.println(root == top().getWindow().getDecorView() ? "  window" : "  window above");
			for (View v : views(root)) {
				boolean text = v instanceof TextView && ((TextView) v).length() > 0;
				String id = v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f
						? app().getResources().getResourceEntryName(v.getId())
						: v.getId() != View.NO_ID && v.getId() >>> 24 == 0x01 && text
								? "android:" + app().getResources().getResourceEntryName(v.getId()) : null;
				if (v.isShown() && (id != null || text)) {
					out.println("    " + (id != null ? id : "-") + ": " + text(v));
				}
			}
		}
	}

	/** Saves the screen (the top activity and its dialogs and popups) as a PNG. */
	public static void shot(File file) throws IOException {
		View decor = top().getWindow().getDecorView();
		Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			Rect at = new Rect();
			Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Presses Home: the top activity goes to the background (paused and stopped) until launch(). */
	public static void home() {
		if (!away && !stack.isEmpty()) {
			away = true;
			stack.get(stack.size() - 1).pause().stop();
		}
	}

	/** Taps the row at position (headers count, as on screen) of the list view with this id name, or of its list. */
	public static void item(String idName, int position) {
		View v = view(idName);
		AdapterView<?> list = (AdapterView<?>) (v instanceof AdapterView ? v
				: ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		settle();
	}

	/**
	 * The display: it turns to the orientation the top activity asks for, and draws the top activity about 25 times a
	 * second (views that wait for their draw, as the live video does, go on).
	 */
	private static void display() {
		Activity top = top();
		if (top == null || away) {
			return;
		}
		int asked = top.getRequestedOrientation();
		boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if ((land || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				&& land != (top.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
			stack.get(stack.size() - 1).configurationChange();
		}
		View decor = top.getWindow().getDecorView();
		if (decor.getWidth() > 0 && Duration.between(drawn, Instant.now()).toMillis() >= 40) {
			drawn = Instant.now();
			if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
				screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			decor.draw(new Canvas(screen));
		}
	}

	/** Opens the activities the app started and closes the finished ones, as the activity manager does. */
	private static void settle() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			start(intent);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<?> finished = stack.get(i);
			if (finished.get().isFinishing()) {
				stack.remove(i);
				if (i == stack.size()) {
					finished.pause();
					if (!stack.isEmpty()) {
						stack.get(i - 1).restart().resume();
					}
					finished.stop();
				}
				finished.destroy();
			}
		}
	}

	private static void start(Intent intent) {
		ComponentName name = intent.getComponent() != null ? intent.getComponent()
				: intent.resolveActivity(app().getPackageManager());
		Class<? extends Activity> type;
		int mode;
		try {
			type = Class.forName(name.getClassName()).asSubclass(Activity.class);
			mode = app().getPackageManager().getActivityInfo(name, 0).launchMode;
		} catch (Exception e) {
			otherIntents.add(intent);
			return;
		}
		for (int i = 0; i < stack.size(); i++) {
			if (mode == ActivityInfo.LAUNCH_SINGLE_TASK && type.isInstance(stack.get(i).get())) {
				for (int j = i + 1; j < stack.size(); j++) {
					stack.get(j).get().finish(); // closed by settle
				}
				stack.get(i).newIntent(intent);
				return;
			}
		}
		ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
		if (below != null) {
			below.stop();
		}
	}

	/** The manifest's services, created at once and handed to whoever binds them (the system binds and creates). */
	private static void services() {
		PackageInfo info;
		try {
			info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (ServiceInfo service : info.services != null ? info.services : new ServiceInfo[0]) {
			Intent intent = new Intent().setClassName(app(), service.name);
			try {
				Service created = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent)
						.create().get();
				shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
						created.onBind(intent));
			} catch (ClassNotFoundException e) {
				System.err.println("no service " + service.name);
			}
		}
	}

	private static Activity activityOf(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private static List<View> views(View v) {
		List<View> all = new ArrayList<View>();
		all.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}
}
