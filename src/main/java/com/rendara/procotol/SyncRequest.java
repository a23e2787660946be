/*
 * Sends a frame and blocks the calling thread until a matching reply or a timeout. sendRequest
 * registers an inner SyncResponse in the dispatcher's response list, arms unRgstRunnable on the
 * ProcotolTimeoutWake handler, enqueues the frame and waits on this object. A reply stores the raw
 * frame in mProcotol and notifies. The timeout path unregisters, calls requestTimeOut and
 * notifies. The stored frame's parameters are then parsed by the subclass.
 */
package com.rendara.procotol;

import android.os.Bundle;

import com.rendara.service.SmartService;

import java.util.LinkedList;

/**
 * 同步{@code Request}的抽象实现。
 * 
 * @see {@link AsyncRequest}
 * @see {@link SimpleRequest}
 * 
 */
public abstract class SyncRequest extends RequestBase {
	private byte[] mProcotol = null;
	private int request_timeout;

	/**
	 * 构建并初始化一个{@code SyncRequest}的实例。
	 * 
	 * @param procotol
	 *            the {@code byte[]}
	 */
	public SyncRequest(byte[] procotol) {
		super(procotol);
	}

	/**
	 * 发送一个同步的{@code Request}。
	 * 
	 * @return the {@code Bundle}
	 */
	public final Bundle sendRequest(int timeOut) {
		Bundle result = null;

		synchronized (this) {
			// Cleared on each call so a reply from an earlier call is not parsed as this call's
			// result.
			mProcotol = null;
			// Used in milliseconds, since it is passed to Handler.postDelayed when the response
			// registers.
			request_timeout = timeOut;
			if (SmartService.isConnectBT) {
				// Registered before the frame is sent, so a fast reply finds a listener and the
				// timeout is already armed.
				new SyncResponse().registerResponse();
				super.sendRequest();

				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}

			// Stays null when not connected, on timeout or after an interrupt, and the method then
			// returns null.
			if (mProcotol != null)
				result = parseResponse(ProcotolUtils.getParam(mProcotol));
		}
		return result;
	}

	/**
	 * 解析当前连接所接受到的数据。
	 * 
	 * @param data
	 *            the {@code byte[]}
	 * @return the {@code Bundle}
	 */
	protected abstract Bundle parseResponse(byte[] data);

	protected abstract void requestTimeOut();

	protected abstract boolean isMatch(byte[] rspProcotol);

	private final class SyncResponse extends ResponceBase {

		SyncResponse() {
			super(new MsgNotifier(ProcotolTimeoutWake.getInstance().getHandler(), ProcotolConstant.NONE));
		}
		/**
		 * 解析当前连接所接收到的数据。
		 * 
		 * @param data
		 *            the {@code byte[]}
		 * @return {@code Bundle}
		 */
		@Override
        protected Bundle parseResponse(byte[] data) {
			return SyncRequest.this.parseResponse(data);
		}

        /**
		 * 注册并启动超时计时。
		 */
		private void registerResponse() {
			LinkedList<ResponceBase> responces = ProcotolDispatcher.getRespContainer();
			synchronized (responces) {
				responces.add(this);
				mNotifier.mHandler.postDelayed(unRgstRunnable, request_timeout);
			}
		}

        @Override
        public void notifyResponse(byte[] protocol) {
            // Cancels the pending timeout before storing the reply, so unRegisterResponse does not
            // later run for an answered request.
            mNotifier.mHandler.removeCallbacks(unRgstRunnable);
            mProcotol = protocol;
            synchronized (SyncRequest.this) {
                SyncRequest.this.notify();
            }
        }

		/**
		 * 注销。
		 */
		private void unRegisterResponse() {
			LinkedList<ResponceBase> responces = ProcotolDispatcher.getRespContainer();
			boolean shouldNotify;
			synchronized (responces) {
				// 从{@code LinkedList}中移除当前的{@code Responce}
				shouldNotify = responces.remove(this);
			}
			
			// remove returns false once this response is gone from the list, so requestTimeOut and
			// the wake-up happen only while it is still registered.
			if (shouldNotify) {
				requestTimeOut();
				
				synchronized (SyncRequest.this) {
					SyncRequest.this.notify();
				}
			}
		}

		@Override
        public boolean isMatch(byte[] rspProcotol) {
			return SyncRequest.this.isMatch(rspProcotol);
		}
		
		/**
		 * 超时后注销当前的{@code Responce}
		 */
		private Runnable unRgstRunnable = new Runnable() {
			@Override
			public void run() {
				unRegisterResponse();
			}
		};
	}
}
