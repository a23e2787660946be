/*
 * Long-lived listener for unsolicited packets. registerReport adds it to the dispatcher's report
 * list only while connected, and it then receives every matching packet until unRegisterReport
 * removes it.
 */
package com.rendara.procotol;

import com.rendara.service.SmartService;

import java.util.LinkedList;

/**
 * 需注册的收获类型协议
 */
public abstract class ReportBase extends ResponceBase {

	public ReportBase(MsgNotifier aNotifier) {
		super(aNotifier);
	}

	/**
	 * <pre>
	 * 将此协议注册，如果返回的协议符合此协议的要求则触发其父类协议的notifyResponse(byte[]<br>
	 * procotol)方法。此方法由子类如是调用及可
	 * </pre>
	 */
	public final void registerReport() {
		if (SmartService.isConnectBT) {
			LinkedList<ReportBase> container = ProcotolDispatcher
					.getReportContainer();
			synchronized (container) {
				// The contains check, which uses equals, keeps one object from being listed twice.
				if (!container.contains(this))
					container.add(this);
			}
		}
	}

	/**
	 * 将此协议从监控协议容器中删除
	 */
	public final void unRegisterReport() {
		LinkedList<ReportBase> container = ProcotolDispatcher
				.getReportContainer();
		synchronized (container) {
			container.remove(this);
		}
	}

}
