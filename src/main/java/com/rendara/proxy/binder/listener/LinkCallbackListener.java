/*
 * Declares no methods, so any class can implement it without adding code.
 */
package com.rendara.proxy.binder.listener;

public interface LinkCallbackListener {
}
