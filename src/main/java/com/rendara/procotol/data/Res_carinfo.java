/*
 * Matches incoming frames of class 17, command 5. It yields no parsed data, because parseResponse
 * always returns null.
 */
package com.rendara.procotol.data;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;

/**
 * 行车机接受请求特征车信息
 */
public final class Res_carinfo extends ReportBase {
	public Res_carinfo(MsgNotifier notifier) {
		super(notifier);
	}

	@Override
	protected boolean isMatch(byte[] rspProcotol) {
		return ProcotolUtils.getClassId(rspProcotol) == 17
				&& ProcotolUtils.getCommand(rspProcotol) == 5;
	}

	@Override
	protected Bundle parseResponse(byte[] param) {
		return null;
	}
}
