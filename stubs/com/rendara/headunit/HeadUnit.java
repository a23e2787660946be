package com.rendara.headunit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.rendara.host.HostBluetoothAdapter;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the car head unit, a device: not the real unit. It connects as a Bluetooth device
 * to the RFCOMM service the phone listens on, reads the phone's frames (FF 55, length, class,
 * command, parameters, checksum), records each and answers the requests that wait for a reply
 * with class one lower and the same command, building every reply from the frame it got. It sends
 * the reports the app handles, can stay silent, and can hang up: its threads then end, so the
 * phone's socket streams report a dead peer, as a dropped link does.
 */
public class HeadUnit {

	/** The SPP service the head unit connects to. */
	public static final UUID SERVICE = UUID.fromString("FAEBDC12-072C-B0A4-100A-5A618DC9401C");

	/** Request class and the commands of it that wait for a reply; GPS protocol type is 82/18. */
	private static final int[][] REQUESTS = { { 2, 8, 20, 21, 22 }, { 114, 4, 11 }, { 50, 8 },
			{ 82, 15, 16, 18 } };

	public final BluetoothDevice device;
	private final PrintStream trace;
	private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	private volatile boolean answering = true;
	private ExecutorService writer;
	private Thread reader;
	private OutputStream toPhone;

	public HeadUnit(String address, PrintStream trace) {
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		this.trace = trace;
	}

	/** Connects to the phone's listening socket; false when the phone listens on none. */
	public boolean connect() {
		BluetoothServerSocket server = HostBluetoothAdapter.listening(SERVICE);
		if (server == null) {
			return false;
		}
		BluetoothSocket socket = ((ShadowBluetoothServerSocket) Shadow.extract(server))
				.deviceConnected(device);
		ShadowBluetoothSocket link = Shadow.extract(socket);
		toPhone = link.getInputStreamFeeder();
		final InputStream fromPhone = link.getOutputStreamSink();
		writer = Executors.newSingleThreadExecutor();
		reader = new Thread("HeadUnitReader") {
			@Override
			public void run() {
				try {
					byte[] frame;
					while ((frame = readFrame(fromPhone)) != null) {
						received.add(frame);
						log("phone -> car", frame);
						if (answering && waitsForReply(frame)) {
							byte[] param = frame[4] == 82 && frame[5] == 18
									? new byte[] { frame[6] } : null;
							send(frame[4] - 1, frame[5], param);
						}
					}
				} catch (IOException e) {
					// the link is gone
				}
			}
		};
		reader.start();
		return true;
	}

	/** Ends the link from the car's side. */
	public void hangUp() throws InterruptedException {
		answering = false;
		reader.interrupt();
		writer.shutdownNow();
		writer.awaitTermination(2, TimeUnit.SECONDS);
		reader.join(2000);
	}

	/** Switches the car off cleanly: its end of the link closes and its threads stop. */
	public void close() throws IOException, InterruptedException {
		if (writer != null) {
			writer.shutdownNow();
			toPhone.close();
			reader.interrupt();
			reader.join(2000);
		}
	}

	/** While false, requests get no reply. */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	public List<byte[]> frames() {
		return received;
	}

	/** The occurrence-th frame (from 1) of that class and command received so far, or null. */
	public byte[] find(int cls, int command, int occurrence) {
		int seen = 0;
		for (byte[] f : received) {
			if ((f[4] & 0xFF) == cls && (f[5] & 0xFF) == command && ++seen == occurrence) {
				return f;
			}
		}
		return null;
	}

	public int count(int cls, int command) {
		int n = 0;
		while (find(cls, command, n + 1) != null) {
			n++;
		}
		return n;
	}

	// Reports the app handles.

	public void touch(int action, int x, int y) {
		send(49, 7, new byte[] { 0, 0, 0, 0, (byte) (action >> 8), (byte) action, 1,
				(byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y });
	}

	public void key(int key) {
		send(113, 5, new byte[] { (byte) key });
	}

	public void mediaControl(int code) {
		send(33, 2, new byte[] { (byte) code });
	}

	public void ttsDelay(int delay) {
		send(81, 6, new byte[] { (byte) (delay >> 8), (byte) delay });
	}

	/** GPS text split into that many fragments: total, current, then the text of each. */
	public void gpsText(String text, int fragments) {
		byte[] all = text.getBytes();
		int size = (all.length + fragments - 1) / fragments;
		for (int i = 0; i < fragments; i++) {
			int from = Math.min(i * size, all.length);
			int len = Math.min(size, all.length - from);
			byte[] param = new byte[len + 2];
			param[0] = (byte) fragments;
			param[1] = (byte) (i + 1);
			System.arraycopy(all, from, param, 2, len);
			send(81, 11, param);
		}
	}

	public void startHome() {
		send(1, 19, null);
	}

	public void startCalibration() {
		send(113, 10, null);
	}

	public void reqCalibrateCoord() {
		send(49, 9, null);
	}

	public void carInfo(byte[] info) {
		send(17, 5, info);
	}

	/** Sends one frame to the phone. */
	public void send(int cls, int command, byte[] param) {
		sendBytes(frame(cls, command, param));
	}

	/** Sends bytes as they are, in one write: line noise, part of a frame, or several frames. */
	public void sendBytes(final byte[] frame) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					log("car -> phone", frame);
					toPhone.write(frame);
					toPhone.flush();
				} catch (IOException e) {
					// the phone closed the link
				}
			}
		});
	}

	/** The parameters of a frame. */
	public static byte[] params(byte[] frame) {
		return Arrays.copyOfRange(frame, 6, frame.length - 1);
	}

	public static byte[] frame(int cls, int command, byte[] param) {
		int n = param == null ? 0 : param.length;
		byte[] f = new byte[n + 7];
		f[0] = (byte) 0xFF;
		f[1] = 0x55;
		f[2] = (byte) ((n + 2) >> 8);
		f[3] = (byte) (n + 2);
		f[4] = (byte) cls;
		f[5] = (byte) command;
		if (n > 0) {
			System.arraycopy(param, 0, f, 6, n);
		}
		f[n + 6] = checksum(f, n + 6);
		return f;
	}

	private static byte checksum(byte[] f, int end) {
		int sum = 0;
		for (int i = 2; i < end; i++) {
			sum += f[i] & 0xFF;
		}
		return (byte) sum;
	}

	/** The next whole frame with a right checksum, skipping bytes that start none; null at EOF. */
	private static byte[] readFrame(InputStream in) throws IOException {
		int b;
		while ((b = in.read()) != -1) {
			if (b != 0xFF) {
				continue;
			}
			int second = in.read();
			if (second != 0x55) {
				continue;
			}
			int len = (in.read() << 8) | in.read();
			byte[] f = new byte[len + 5];
			f[0] = (byte) 0xFF;
			f[1] = 0x55;
			f[2] = (byte) (len >> 8);
			f[3] = (byte) len;
			for (int i = 4; i < f.length; i++) {
				int v = in.read();
				if (v < 0) {
					return null;
				}
				f[i] = (byte) v;
			}
			if (checksum(f, f.length - 1) == f[f.length - 1]) {
				return f;
			}
		}
		return null;
	}

	private static boolean waitsForReply(byte[] frame) {
		for (int[] row : REQUESTS) {
			if (row[0] == (frame[4] & 0xFF)) {
				for (int i = 1; i < row.length; i++) {
					if (row[i] == frame[5]) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void log(String direction, byte[] frame) {
		if (trace != null) {
			StringBuilder sb = new StringBuilder(direction).append(':');
			for (byte b : frame) {
				sb.append(String.format(" %02X", b & 0xFF));
			}
			trace.println(sb);
		}
	}
}
