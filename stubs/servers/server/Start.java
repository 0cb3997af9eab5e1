package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import com.uzmap.pkg.openapi.ExternalActivity;

/**
 * The start (not a test; it asserts nothing): starts the stand-in servers, points the app at them, creates
 * MyApplication and launches the launcher activity under Robolectric, then keeps the main looper running in real
 * time and reads commands from standard input, acting as the user, the HTML5 page and the servers' other parties.
 * It prints the top activity when it changes, each event the app sends to the page and each script it runs there,
 * and each toast.
 * Run it with the README's command; "help" lists the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { Camcorder.Recorder.class, Camcorder.Retriever.class })
public class Start {
	public interface Command {
		/** args: the rest of the command line. */
		void run(String args) throws Exception;
	}

	/** The commands by name; each area adds its own (server-side acts) at the end of the static block. */
	public static final Map<String, Command> COMMANDS = new LinkedHashMap<String, Command>();
	static PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	private static final Map<ExternalActivity, int[]> seen = new IdentityHashMap<ExternalActivity, int[]>();
	private static Activity shown;
	private static int seenIntents;
	private static int seenToasts;
	private static boolean running = true;

	static {
		COMMANDS.put("tap", a -> Device.tap(view(a)));
		COMMANDS.put("long", a -> Device.longTap(view(a)));
		COMMANDS.put("type", a -> ((TextView) view(word(a, 0))).setText(rest(a)));
		COMMANDS.put("read", a -> out.println(Device.text(view(a))));
		COMMANDS.put("item", a -> Device.item(word(a, 0), Integer.parseInt(word(a, 1))));
		COMMANDS.put("back", a -> Device.back());
		COMMANDS.put("event", a -> Device.html5(word(a, 0), rest(a)));
		COMMANDS.put("login", a -> Device.html5("LoginUserModelData", StandIns.loginJson(a)));
		COMMANDS.put("home", a -> Device.home());
		COMMANDS.put("launch", a -> Device.launch());
		COMMANDS.put("wait", a -> pump((long) (Double.parseDouble(a) * 1000)));
		COMMANDS.put("show", a -> Device.show(out));
		COMMANDS.put("shot", a -> Device.shot(new File(a)));
		COMMANDS.put("help", a -> out.println("tap|long|read ID [N], item ID N, pull ID [up], type ID TEXT, back, home, "
				+ "event NAME DATA, login USERID, launch, wait SECONDS, show, shot FILE.png, quit; also "
				+ COMMANDS.keySet()));
		COMMANDS.put("quit", a -> running = false);
		// Server-side acts of the other parties, one line each.
		COMMANDS.put("notice", a -> out.println("message " + StandIns.push.publish(word(a, 0),
				Integer.parseInt(word(a, 1)), rest(rest(a)))));
		COMMANDS.put("kick", a -> out.println(StandIns.push.kick(a) ? "kicked " + a : a + " is not bound"));
		COMMANDS.put("background", a -> StatusBar.background(!"no".equals(a)));
		COMMANDS.put("notifications", a -> out.println(StatusBar.notifications() + ", sounds played: "
				+ StatusBar.played()));
		COMMANDS.put("gps", a -> Device.locate(Double.parseDouble(word(a, 0)), Double.parseDouble(word(a, 1))));
		COMMANDS.put("pull", a -> Device.pull(word(a, 0), !"up".equals(word(a, 1))));
		COMMANDS.put("movebus", a -> out.println(StandIns.app.buses.move(Long.parseLong(word(a, 0)),
				Double.parseDouble(word(a, 1)), Double.parseDouble(word(a, 2)))));
		COMMANDS.put("cameras", a -> StandIns.cameras.print(out));
		COMMANDS.put("camera", a -> StandIns.cameras.setOnline(word(a, 0), "on".equals(word(a, 1))));
		COMMANDS.put("hours", a -> StandIns.cameras.setTodaysHours(word(a, 0), word(a, 1), word(a, 2)));
		COMMANDS.put("hold", a -> hold(view(word(a, 0)), (long) (Double.parseDouble(word(a, 1)) * 1000)));
		COMMANDS.put("photo", a -> MediaProvider.photo(Device.app(), Color.parseColor(a)));
		COMMANDS.put("video", a -> MediaProvider.video(Device.app(), Color.parseColor(a)));
		COMMANDS.put("open", a -> Device.app().startActivity(new Intent().setClassName(Device.app(),
				Device.app().getPackageName() + "." + a).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
		COMMANDS.put("chat", ChatActs::send);
		COMMANDS.put("net", ChatActs::net);
		COMMANDS.put("snap", ChatActs::snap);
		COMMANDS.put("members", ChatActs::members);
	}

	public static void main(String[] args) {
		for (Failure failure : new JUnitCore().run(Start.class).getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		StandIns.start();
		Device.launch();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("quit");
		}, "stdin");
		reader.setDaemon(true);
		reader.start();
		out.println("started; servers: app " + StandIns.app.url() + "; type help for the commands");
		while (running) {
			String line = lines.poll();
			if (line == null) {
				pump(50);
				continue;
			}
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			Command command = COMMANDS.get(word(line, 0));
			try {
				if (command == null) {
					out.println("unknown command; type help");
				} else {
					command.run(line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
				}
			} catch (Throwable e) {
				e.printStackTrace(out);
			}
			pump(0);
		}
	}

	/** Runs the looper for ms of real time, printing what the app shows and sends to the page meanwhile. */
	static void pump(long ms) {
		Instant end = Instant.now().plusMillis(ms);
		do {
			try {
				Device.run(20);
			} catch (Throwable e) {
				out.print("app: ");
				e.printStackTrace(out);
			}
			news();
		} while (Instant.now().isBefore(end));
	}

	private static void news() {
		if (Device.top() != shown) {
			shown = Device.top();
			out.println("activity: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
		}
		ExternalActivity page = Device.page();
		if (page != null) {
			int[] n = seen.computeIfAbsent(page, p -> new int[2]);
			while (n[0] < page.sentToHtml5.size()) {
				out.println("page <- " + page.sentToHtml5.get(n[0]++));
			}
			while (n[1] < page.scripts.size()) {
				out.println("page runs " + page.scripts.get(n[1]++));
			}
		}
		while (seenIntents < Device.otherIntents.size()) {
			out.println("intent: " + Device.otherIntents.get(seenIntents++));
		}
		if (seenToasts < ShadowToast.shownToastCount()) {
			seenToasts = ShadowToast.shownToastCount();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Presses the view, keeps the finger on it for ms of real time, and lifts it. */
	static void hold(View v, long ms) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pump(ms);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** "ID" or "ID N": the N-th shown view with that id name. */
	static View view(String args) {
		String[] w = args.split("\\s+");
		return Device.view(w[0], w.length > 1 ? Integer.parseInt(w[1]) : 0);
	}

	static String word(String args, int i) {
		String[] w = args.trim().split("\\s+");
		return i < w.length ? w[i] : "";
	}

	/** The text after the first word. */
	static String rest(String args) {
		String s = args.trim();
		return s.contains(" ") ? s.substring(s.indexOf(' ') + 1).trim() : "";
	}
}
