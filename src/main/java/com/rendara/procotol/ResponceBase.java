package com.rendara.procotol;

import android.os.Bundle;
import android.os.Message;

/**
 * 消息通知
 * 
 */
public abstract class ResponceBase {

	/**
	 * 消息实例
	 */
	protected MsgNotifier mNotifier;

	/**
	 * 创建并初始化一个{@code ResponceBase}实例。
	 * 
	 * @param notifier
	 *            {@code MsgNotifier}
	 */
	public ResponceBase(MsgNotifier notifier) {
		// A notifier is required because notifyResponse reads its handler and what code.
		if (notifier == null)
			throw new NullPointerException();
		mNotifier = notifier;
	}

	/**
	 * 通知信息
	 * 
	 * @param protocol
	 *            {@code byte[]}
	 */
	void notifyResponse(byte[] protocol) {
		byte[] param = ProcotolUtils.getParam(protocol);
		// parseResponse may return null, and the message is still sent with a null object.
		Message msg = mNotifier.mHandler.obtainMessage(mNotifier.mWhat,
				parseResponse(param));
		msg.sendToTarget();
	}

	/**
	 * 解析数据
	 * 
	 * @param data
	 *            {@code byte[]}
	 * @return Bundle
	 */
	protected abstract Bundle parseResponse(byte[] data);

	protected abstract boolean isMatch(byte[] rspProcotol);
}
