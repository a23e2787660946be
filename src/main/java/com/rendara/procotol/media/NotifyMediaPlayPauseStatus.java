/*
 * Builds a message that expects no reply, with class id 34, command 5 and a one-byte status
 * payload.
 */
package com.rendara.procotol.media;

import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.SimpleRequest;

public final class NotifyMediaPlayPauseStatus extends SimpleRequest {

	public NotifyMediaPlayPauseStatus(int aStatus) {
		// Only the low 8 bits of the status are sent, so 257 goes out as 1.
		super(ProcotolUtils.getProcotol((byte) 34, (byte) 5, new byte[]{(byte) aStatus}));
	}

}
