package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the APICloud hybrid host's activity (a host program, not rebuilt; its HTML5 app is absent). It
 * builds its own content, a WebView for the page, and keeps the HTML5 event listeners by event name.
 * <ul>
 * <li>Page to native: dispatchHtml5Event(name, extra) delivers an event to the listeners of that name on the main
 * thread, as the page would; the start and the tests call it. extra is a plain String for "Push" (e.g.
 * "monitorVC") and JSON text for the other events.</li>
 * <li>Native to page: sendEventToHtml5(name, json), callable from any thread, keeps "name json" in sentToHtml5
 * and fires the DOM event {@code name} on the page's window with {@code detail.value} = json.</li>
 * <li>WebViewProvider.evaluateJavascript / loadUrl keep the script in scripts and run it in the page.</li>
 * </ul>
 */
public class ExternalActivity extends Activity {
	/** Events handed to the page, each as "name json", in order; the start prints them and tests read them. */
	public final List<String> sentToHtml5 = new CopyOnWriteArrayList<String>();
	/** Scripts and URLs run in the page through WebViewProvider, in order. */
	public final List<String> scripts = new CopyOnWriteArrayList<String>();
	private final Map<String, List<Html5EventListener>> listeners = new HashMap<String, List<Html5EventListener>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final WebViewProvider provider = new WebViewProvider(this);
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
	}

	public final void addHtml5EventListener(Html5EventListener listener) {
		synchronized (listeners) {
			List<Html5EventListener> list = listeners.get(listener.eventName);
			if (list == null) {
				list = new ArrayList<Html5EventListener>();
				listeners.put(listener.eventName, list);
			}
			list.add(listener);
		}
	}

	/**
	 * An event sent by the page: its listeners get it on the main thread (now, when called there).
	 */
	public void dispatchHtml5Event(final String name, final String extra) {
		onMain(new Runnable() {
			@Override
			public void run() {
				List<Html5EventListener> list;
				synchronized (listeners) {
					list = listeners.containsKey(name)
							? new ArrayList<Html5EventListener>(listeners.get(name))
							: new ArrayList<Html5EventListener>();
				}
				for (Html5EventListener listener : list) {
					listener.onReceive(provider, extra);
				}
			}
		});
	}

	public final void sendEventToHtml5(String eventName, JSONObject extra) {
		String json = extra != null ? extra.toString() : "{}";
		sentToHtml5.add(eventName + " " + json);
		runInPage("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(eventName) + ", {detail: {value: "
				+ json + "}}))", false);
	}

	void runInPage(final String script, final boolean asUrl) {
		onMain(new Runnable() {
			@Override
			public void run() {
				if (webView == null) {
					return;
				}
				if (asUrl) {
					webView.loadUrl(script);
				} else {
					webView.evaluateJavascript(script, null);
				}
			}
		});
	}

	private void onMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
}
