/*
 * Records the intent and the connection of every bindService call in two matching lists and
 * reports success without binding, leaving AppHost to resolve and connect them later in the same
 * order.
 */
package com.sydavia.teamoa;

import android.content.Intent;
import android.content.ServiceConnection;

import com.sydavia.teamoa.data.ShadingApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The app under Robolectric: ShadingApp itself, with its service bindings held for the host
 * (AppHost), which completes them as Android does from the manifest.
 */
public class HostApp extends ShadingApp {
	final List<Intent> mBindIntents = new ArrayList<>();
	final List<ServiceConnection> mBindConnections = new ArrayList<>();

	@Override
	public boolean bindService(Intent _service, ServiceConnection _conn, int _flags) {
		mBindIntents.add(_service);
		mBindConnections.add(_conn);
		return true;
	}
}
