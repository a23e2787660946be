/*
 * Answers each report with class id 113 and command 10 by sending an empty class 114 command 10
 * message. No data is passed on, because a null bundle is always returned.
 */
package com.rendara.procotol.state;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;
import com.rendara.procotol.SimpleRequest;

public final class StartCalibration extends ReportBase {

	public StartCalibration(MsgNotifier aMsgNotifier) {
		super(aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 113
				&& ProcotolUtils.getCommand(aRspProtocol) == 10;
	}
 
	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		// There is no null check, so this is sent for every match, even with a null payload.
		new SimpleRequest(ProcotolUtils.getProcotol((byte) 114, (byte) 10,
				null)).sendRequest();
		return null;
	}

}
