/*
 * Rebuilds GPS text that arrives split over several reports with class id 81 and command 11. Each
 * payload starts with a total counter and a current counter, followed by text that is appended to
 * a buffer kept between calls. When current equals total, the joined text is returned as bytes
 * under gpsdata and the buffer is dropped for the next sequence.
 */
package com.rendara.procotol.navi;

import android.os.Bundle;

import com.rendara.procotol.MsgNotifier;
import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.ReportBase;

public final class OnGpsData extends ReportBase {
	
	/**
	 * Text collected so far for the running sequence; null between sequences.
	 */
	private StringBuilder mGpsData;

	public OnGpsData(MsgNotifier aMsgNotifier) {
		super(aMsgNotifier);
	}

	@Override
	protected boolean isMatch(byte[] aRspProtocol) {
		return ProcotolUtils.getClassId(aRspProtocol) == 81
				&& ProcotolUtils.getCommand(aRspProtocol) == 11;
	}

	@Override
	protected Bundle parseResponse(byte[] aRspProtocol) {
		Bundle data = null;
		if (aRspProtocol != null) {
			// Both counters are signed bytes, so values above 127 read as negative; they are only
			// compared with each other.
			int aTotalLength = aRspProtocol[0];
			int aCurrentLength = aRspProtocol[1];
			// Bytes from index 2 to the end are decoded with the default charset.
			String gpsData = new String(aRspProtocol, 2, aRspProtocol.length -2);
			if (mGpsData == null) {
				mGpsData = new StringBuilder();
			}
			mGpsData.append(gpsData);
			// With total 3, the reports with current 1 and 2 return null and the third returns all
			// three chunks joined in arrival order.
			if (aCurrentLength == aTotalLength) {
				data = new Bundle();
				data.putByteArray("gpsdata", mGpsData.toString().getBytes());
				mGpsData = null;
			}
		}
		return data;
	}

}
