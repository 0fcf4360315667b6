/*
 * Prepares the JVM to stand in for a device: start launches the backend replacement and makes URL
 * content return raw streams. bindServices creates XmppClientService and registers its binder, so
 * that a later bindService from the app is answered with that instance. start belongs before any
 * application object is created; bindServices belongs before the activities that bind.
 */
package com.veldetor.yyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.veldetor.yyl.ui.MainActivity;
import com.veldetor.yyl.xmpp.XmppClientService;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * What the device does for the app, done for Robolectric: the backend replacement runs, and binding
 * XmppClientService reaches a created service, as Android would create it for BIND_AUTO_CREATE.
 */
public final class Host {

	/**
	 * Only static helpers; no instances.
	 */
	private Host() {
	}

	/** Call from @BeforeClass: the application's onCreate already talks to the backend. */
	public static void start() {
		// The backend is started before the URL handler is installed, so the backend is running
		// before the first request the app sends.
		Backend.start();
		try {
			// As on Android, URL.getContent() of an image is its stream (the JVM would decode it with AWT).
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				@Override
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						@Override
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// set once per JVM
		}
	}

	/** Call from @Before: creates the app's bound service and hands its binder to bindService. */
	public static XmppClientService bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		// create() runs only onCreate; onBind is called by hand on the next line, as
		// BIND_AUTO_CREATE would do after creating the service.
		XmppClientService service = Robolectric.buildService(XmppClientService.class).create().get();
		// Registers the binder for this ComponentName, so every bindService call the app makes for
		// XmppClientService receives the same binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XmppClientService.class),
				service.onBind(new Intent(MainActivity.LOGIN_ACTION)));
		// The service is returned so that tests can check its state directly, for example whether
		// it has signed in.
		return service;
	}
}
