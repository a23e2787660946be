package com.rendara.procotol;

/**
 * 简单的{@code Request}。
 * 
 * @see {@link AsyncRequest}
 * @see {@link SyncRequest}
 * 
 */
public class SimpleRequest extends RequestBase {

	public SimpleRequest(byte[] procotol) {
		super(procotol);
	}

	/**
	 * Final so subclasses cannot change how a simple request is sent; it only queues the frame.
	 */
	@Override
	public final void sendRequest() {
		super.sendRequest();
	}
}
