/*
 * Callback base class that receives a switch device's name and its new state string.
 */
package com.rendara.service;

public abstract class UEventStateChangeHandler {
    public abstract void OnUEventStateChange(String name ,String state);
}
