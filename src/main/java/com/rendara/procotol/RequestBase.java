/*
 * Holds one protocol frame and, when sendRequest runs while SmartService.isConnectBT is set, puts
 * it into the ProcotolWriter write container; when not connected the frame is dropped.
 */
package com.rendara.procotol;

import com.rendara.proxy.utils.ForyouLog;
import com.rendara.service.SmartService;

/**
 * 协议请求的抽象实现类
 * 
 */
abstract class RequestBase {

    private String TAG = RequestBase.class.getName();

    private final byte[] mRequestData;

    public RequestBase(byte[] procotol) {
        mRequestData = procotol;
    }

    public void sendRequest() {
		ForyouLog.e(TAG, "RequestBase#sendRequest put data to getWriteContainer");
	    try {
	        // Any exception from the put is only printed, so callers never learn that enqueueing
	        // failed.
	        if(SmartService.isConnectBT){
	            ProcotolWriter.getWriteContainer().put(mRequestData);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }
}
