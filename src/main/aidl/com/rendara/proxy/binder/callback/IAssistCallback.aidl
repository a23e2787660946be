package com.rendara.proxy.binder.callback;

interface IAssistCallback {
}
