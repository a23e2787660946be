/*
 * Handles reports with class id 33 and command 2. Each one is first answered with an empty class
 * 34 command 2 message, then its first payload byte is returned as mediaCtr.
 */
package com.rendara.procotol.media;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;
import com.rendara.procotol.SimpleRequest;

public final class ReportMediaCtr extends ReportBase {

	/**
	 * Named values of the mediaCtr byte; they equal the ordinals of PLAY_PAUSE, NEXT_TRACK and
	 * PREV_TRACK in Constant.MediaCtr_KeyCode, and other bytes pass through unchanged.
	 */
	public static final byte CTR_PLAYORPUASE = 0;
	public static final byte CTR_NEXT = 3;
	public static final byte CTR_PREV = 4;

	public ReportMediaCtr(MsgNotifier aMsgNotifier) {
		super(aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 33
				&& ProcotolUtils.getCommand(aRspProtocol) == 2;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		
		// The answer is sent before the null check, so it goes out even for a null payload.
		new SimpleRequest(ProcotolUtils.getProcotol((byte) 34, (byte) 2, null)).sendRequest();
		
		Bundle data = null;
		if (aRspProtocol != null) {
			data = new Bundle();
			data.putByte("mediaCtr", aRspProtocol[0]);
		}
		return data;
	}

}
