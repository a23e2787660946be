/*
 * Base for requests whose reply arrives later. sendRequest first registers a one-shot
 * AsyncResponse in the dispatcher's response list and only then sends the bytes. The dispatcher
 * matches incoming packets through isMatch, removes the listener and calls notifyResponse, which
 * cancels the 2000 ms timer before passing the packet to the inherited handling. If nothing
 * matches in time, the timer removes the listener, and only if it was still listed does it call
 * requestTimeOut. Subclasses supply the matching, parsing and timeout hooks.
 */
package com.rendara.procotol;

import android.os.Bundle;

import com.rendara.service.SmartService;

import java.util.LinkedList;

public abstract class AsyncRequest extends RequestBase{

        //2秒超时
        private static final int REQUEST_TIMEOUT = 2000;
    
        private MsgNotifier mNotifier = null;
        
        public AsyncRequest(byte[] procotol , MsgNotifier aNotifier) {
            super(procotol);
            if(aNotifier == null)
                throw new NullPointerException();
            mNotifier = aNotifier;
        }
        
        @Override
        public final void sendRequest() {
            // Registering before sending means a reply that arrives very quickly still finds its
            // listener.
            new AsyncResponse(mNotifier).registerResponse();
            super.sendRequest();
        }
        
        /**
         * 判断是否为请求对应的数据<br>
         * 如果符合则返回为ture，如果不符合则为false
         */
        protected abstract boolean isMatch(byte[] procotol);
        /**
         * 通过回复解析出需要传递进MsgNotifier的Bundle
         */
        protected abstract Bundle parseResponse(byte[] procotol);
        /**
         * 请求超时
         */
        protected abstract void requestTimeOut();
        
        /**
         * Short-lived listener bound to its outer request; isMatch and parseResponse delegate to
         * the outer abstract methods.
         */
        private final class AsyncResponse extends ResponceBase{
            
            public AsyncResponse(MsgNotifier aNotifier) {
                super(aNotifier);
            }
                       
            @Override
            protected Bundle parseResponse(byte[] procotol) {
                return AsyncRequest.this.parseResponse(procotol);
            }
            
            private void registerResponse(){
                // While disconnected, nothing is registered and no timer is posted, so neither a
                // reply nor requestTimeOut reaches this request.
                if(SmartService.isConnectBT){
                    LinkedList<ResponceBase> container = ProcotolDispatcher.getRespContainer();
                    synchronized (container) {
                        container.add(this);
                        // getInstance throws NullPointerException unless the ProcotolTimeoutWake
                        // thread has been started and is alive.
                        ProcotolTimeoutWake.getInstance().getHandler().postDelayed(unRgstRunnable, REQUEST_TIMEOUT);
                    }
                }
            }
            
            @Override
            public final void notifyResponse(byte[] procotol) {
                // The timer is cancelled before handling, so a matched request does not also time
                // out later.
                ProcotolTimeoutWake.getInstance().getHandler().removeCallbacks(unRgstRunnable);
                super.notifyResponse(procotol);
            }
            
            private Runnable unRgstRunnable = new Runnable() {
                
                @Override
                public void run() {
                    unRegisterResponse();
                }
            };
            
            private final void unRegisterResponse(){
                LinkedList<ResponceBase> container = ProcotolDispatcher.getRespContainer();
                boolean remove = false;
                synchronized (container) {
                    remove = container.remove(this);
                }
                // remove returns false when the dispatcher has already taken this listener, so a
                // match that races the timer does not report a timeout.
                if(remove)
                    requestTimeOut();
            }

            @Override
            public boolean isMatch(byte[] procotol) {
                return AsyncRequest.this.isMatch(procotol);
            }
            
        }
        
        
        
}
