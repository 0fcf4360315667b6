/*
 * Ties a WebView to the bridge by registering a JavaScript interface and, after each page load,
 * running a script that defines window.WebViewJavascriptBridge. Outgoing messages from sendData
 * pass through queueMessage. It holds them in startupMessageQueue until the first onPageFinished,
 * and afterwards hands them to dispatchMessage, which posts an evaluateJavascript call to the main
 * thread. Incoming messages arrive through BridgeInterface and are posted to the main thread for
 * processMessage, so handlers and Java-side callbacks run there. Requests and answers are paired
 * by callback ids, which stay in responseCallbacks until the answer comes.
 */
package com.veldetor.yyl.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The bridge between native code and the page in a WebView.
 * <p>
 * Page to native: the page posts JSON messages {handlerName, data, callbackId} to the JavaScript
 * interface WVJBInterface.send(String). A message with a handlerName goes to the handler
 * registered under that name, one without goes to the handler given to the constructor. When
 * the message has a callbackId, the handler's callback sends {responseId, responseData} back.
 * <p>
 * Native to page: once a page has finished loading, the client injects
 * window.WebViewJavascriptBridge {init(handler), send(data, cb), registerHandler(name, fn),
 * callHandler(name, data, cb)} and fires the document event "WebViewJavascriptBridgeReady".
 * callHandler and send deliver their messages to it (messages sent before the first page has
 * loaded wait until then), and the page answers through the callbacks it is given.
 */
public class WVJBWebViewClient extends WebViewClient {

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	private static final String TAG = "WVJBWebViewClient";
	private static final String INTERFACE = "WVJBInterface";

	/**
	 * The script returns at once if the bridge already exists, so repeated onPageFinished calls
	 * for one page keep the handlers it registered. Page-side ids are "js_cb_N" and Java-side ids
	 * "java_cb_N", so the two sides' ids never collide.
	 */
	private static final String BRIDGE_JS = "(function() {"
			+ "if (window.WebViewJavascriptBridge) { return; }"
			+ "var messageHandlers = {};"
			+ "var responseCallbacks = {};"
			+ "var uniqueId = 1;"
			+ "var defaultHandler = null;"
			+ "function doSend(message, responseCallback) {"
			+ "  if (responseCallback) {"
			+ "    var callbackId = 'js_cb_' + (uniqueId++);"
			+ "    responseCallbacks[callbackId] = responseCallback;"
			+ "    message.callbackId = callbackId;"
			+ "  }"
			+ "  " + INTERFACE + ".send(JSON.stringify(message));"
			+ "}"
			+ "function _handleMessageFromJava(messageJSON) {"
			+ "  var message = JSON.parse(messageJSON);"
			+ "  if (message.responseId) {"
			+ "    var callback = responseCallbacks[message.responseId];"
			+ "    delete responseCallbacks[message.responseId];"
			+ "    if (callback) { callback(message.responseData); }"
			+ "    return;"
			+ "  }"
			+ "  var responseCallback = function() {};"
			+ "  if (message.callbackId) {"
			+ "    var callbackId = message.callbackId;"
			+ "    responseCallback = function(responseData) {"
			+ "      doSend({ responseId: callbackId, responseData: responseData });"
			+ "    };"
			+ "  }"
			+ "  var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;"
			+ "  if (handler) { handler(message.data, responseCallback); }"
			+ "}"
			+ "window.WebViewJavascriptBridge = {"
			+ "  init: function(handler) { defaultHandler = handler; },"
			+ "  send: function(data, responseCallback) { doSend({ data: data }, responseCallback); },"
			+ "  registerHandler: function(handlerName, handler) { messageHandlers[handlerName] = handler; },"
			+ "  callHandler: function(handlerName, data, responseCallback) {"
			+ "    doSend({ handlerName: handlerName, data: data }, responseCallback);"
			+ "  },"
			+ "  _handleMessageFromJava: _handleMessageFromJava"
			+ "};"
			+ "var readyEvent = document.createEvent('Events');"
			+ "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
			+ "readyEvent.bridge = window.WebViewJavascriptBridge;"
			+ "document.dispatchEvent(readyEvent);"
			+ "})();";

	protected WebView webView;
	private WVJBHandler messageHandler;
	private Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
	private Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
	/** Messages for the page until its bridge is in place; null afterwards. */
	private List<JSONObject> startupMessageQueue = new ArrayList<JSONObject>();
	private long uniqueId = 0;
	private boolean logging = false;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
		this.messageHandler = messageHandler;
		// JavaScript must be enabled for the injected script to run and for the page to reach the
		// interface.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new BridgeInterface(), INTERFACE);
	}

	public void enableLogging() {
		logging = true;
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		messageHandlers.put(handlerName, handler);
	}

	public void callHandler(String handlerName) {
		callHandler(handlerName, null);
	}

	public void callHandler(String handlerName, Object data) {
		sendData(data, null, handlerName);
	}

	/** Sends data to the page's default handler (the one given to WebViewJavascriptBridge.init). */
	public void send(Object data, WVJBResponseCallback responseCallback) {
		sendData(data, responseCallback, null);
	}

	private void sendData(Object data, WVJBResponseCallback responseCallback, String handlerName) {
		JSONObject message = new JSONObject();
		try {
			if (data != null) {
				message.put("data", data);
			}
			if (responseCallback != null) {
				// Ids count up from java_cb_1 for each client, and each callback stays in
				// responseCallbacks until the page answers with that responseId.
				String callbackId = "java_cb_" + (++uniqueId);
				responseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
			if (handlerName != null) {
				message.put("handlerName", handlerName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		queueMessage(message);
	}

	private void queueMessage(JSONObject message) {
		// A null queue means the first page has finished loading, so messages go straight to the
		// page.
		if (startupMessageQueue != null) {
			startupMessageQueue.add(message);
		} else {
			dispatchMessage(message);
		}
	}

	private void dispatchMessage(JSONObject message) {
		log("SEND", message.toString());
		// quote turns the message's JSON text into a JavaScript string literal, which
		// _handleMessageFromJava parses again with JSON.parse. Posting to the main looper lets
		// send and callHandler be called from any thread, because WebView calls belong on the UI
		// thread.
		final String script = "WebViewJavascriptBridge._handleMessageFromJava("
				+ JSONObject.quote(message.toString()) + ");";
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(script, null);
			}
		});
	}

	/** Handles one message from the page, on the main thread. */
	private void processMessage(String messageJSON) {
		log("RCVD", messageJSON);
		JSONObject message;
		try {
			message = new JSONObject(messageJSON);
		} catch (JSONException e) {
			Log.e(TAG, "bad message from the page: " + messageJSON);
			return;
		}
		// A responseId means the page is answering an earlier send. The matching callback is
		// removed so it runs only once, and an unknown id is dropped.
		String responseId = message.optString("responseId", null);
		if (responseId != null) {
			WVJBResponseCallback callback = responseCallbacks.remove(responseId);
			if (callback != null) {
				callback.callback(message.opt("responseData"));
			}
			return;
		}
		final String callbackId = message.optString("callbackId", null);
		// The handler always receives a callback; without a callbackId, calling it does nothing,
		// so handlers need not check whether an answer is wanted.
		WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
			@Override
			public void callback(Object data) {
				if (callbackId == null) {
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("responseId", callbackId);
					if (data != null) {
						response.put("responseData", data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				queueMessage(response);
			}
		};
		String handlerName = message.optString("handlerName", null);
		// A message with a handlerName goes only to the handler registered under that name, never
		// to the default handler, so an unknown name is logged and dropped.
		WVJBHandler handler = handlerName != null ? messageHandlers.get(handlerName) : messageHandler;
		if (handler == null) {
			Log.e(TAG, "no handler for message from the page: " + messageJSON);
			return;
		}
		handler.request(message.opt("data"), responseCallback);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Injection runs after every page load, but the startup queue is flushed only the first
		// time. The queue is set to null before the loop so that messages from then on go straight
		// to dispatchMessage. Dispatch posts its script, so queued messages reach the page after
		// the bridge script has run.
		view.evaluateJavascript(BRIDGE_JS, null);
		if (startupMessageQueue != null) {
			List<JSONObject> queue = startupMessageQueue;
			startupMessageQueue = null;
			for (JSONObject message : queue) {
				dispatchMessage(message);
			}
		}
	}

	private void log(String action, String json) {
		if (logging) {
			Log.i(TAG, action + ": " + json);
		}
	}

	/** What the page reaches as WVJBInterface; its calls come on a WebView thread. */
	private class BridgeInterface {
		/**
		 * The page calls this on a WebView thread; posting to the main thread keeps processMessage
		 * and the client's maps on one thread.
		 */
		@JavascriptInterface
		public void send(final String messageJSON) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					processMessage(messageJSON);
				}
			});
		}
	}
}
