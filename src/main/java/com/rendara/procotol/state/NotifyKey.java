/*
 * Handles key reports with class id 113 and command 5. Each non-null report is answered with an
 * empty class 114 command 5 message, and its first payload byte is returned as keyType.
 */
package com.rendara.procotol.state;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;
import com.rendara.procotol.SimpleRequest;

public final class NotifyKey extends ReportBase {

	public NotifyKey(MsgNotifier aMsgNotifier) {
		super(aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 113
				&& ProcotolUtils.getCommand(aRspProtocol) == 5;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		Bundle data = null;
		if (aRspProtocol != null) {
			// Unlike ReportMediaCtr, the answer here is sent only when a payload is present.
			new SimpleRequest(ProcotolUtils.getProcotol((byte) 114, (byte) 5,
					null)).sendRequest();
			data = new Bundle();
			data.putByte("keyType", aRspProtocol[0]);
		}
		return data;
	}

}
