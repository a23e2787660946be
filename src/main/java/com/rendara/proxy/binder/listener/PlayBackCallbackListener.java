/*
 * Argument-free callbacks for the previous, next and play-or-pause keys.
 */
package com.rendara.proxy.binder.listener;

public interface PlayBackCallbackListener {
	void notifyKeyPrev();

	void notifyKeyNext();

	void notifyKeyPlayOrPuase();
}
