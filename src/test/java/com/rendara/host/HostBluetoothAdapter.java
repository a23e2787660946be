package com.rendara.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host part, not app code: the phone's Bluetooth stack notes each socket that
 * listenUsingRfcommWithServiceRecord opens, by its UUID, so that a remote device can connect to it.
 */
@Implements(BluetoothAdapter.class)
public class HostBluetoothAdapter extends ShadowBluetoothAdapter {

	private static final Map<UUID, BluetoothServerSocket> LISTENING = new ConcurrentHashMap<UUID, BluetoothServerSocket>();

	@Implementation
	@Override
	protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
			throws IOException {
		BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
		LISTENING.put(uuid, socket);
		return socket;
	}

	/** The socket the app listens on for that UUID, or null once the app closed it. */
	public static BluetoothServerSocket listening(UUID uuid) {
		BluetoothServerSocket socket = LISTENING.get(uuid);
		if (socket == null || ReflectionHelpers.<Boolean> getField(Shadow.extract(socket), "closed")) {
			return null;
		}
		return socket;
	}
}
