/*
 * Thread that sends queued frames. It takes each frame from the static queue, logs it with a time
 * stamp (green to MainActivity when present, otherwise to the application log), then writes and
 * flushes it under the stream's lock. Frames reach the queue through getWriteContainer within the
 * package. The constructor replaces the shared stream and drops unsent frames. A write failure
 * asks SmartService to disconnect, and the loop keeps running while the connection flag stays
 * true.
 */
package com.rendara.procotol;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.rendara.MACAUDIOApplication;
import com.rendara.activity.MainActivity;
import com.rendara.proxy.utils.FgeString;
import com.rendara.proxy.utils.ServiceUtils;
import com.rendara.service.SmartService;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("SimpleDateFormat")
public class ProcotolWriter extends Thread {

    private static OutputStream mOutputStream;

    private static LinkedBlockingQueue<byte[]> mWriteContainer = new LinkedBlockingQueue<byte[]>();

    static synchronized LinkedBlockingQueue<byte[]> getWriteContainer() {
        return mWriteContainer;
    }

    public ProcotolWriter(OutputStream fos) {
        if (fos == null)
            throw new NullPointerException();
        mOutputStream = fos;
        mWriteContainer.clear();
    }

    @Override
    public void run() {
        // 循环发送请求
        while (SmartService.isConnectBT) {
            try {
                // 获取发送请求，获取不到会阻塞
                byte[] data = mWriteContainer.take();
                ServiceUtils.printOneMsg(data);
                // A new formatter for each frame avoids sharing a SimpleDateFormat between
                // threads.
                SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss");
                String msg = s.format(new Date()) + "发送的协议："
                        + FgeString.bytes2HexString(data, data.length);
                if (MainActivity.MAIN != null) {
                    SpannableString str = new SpannableString(msg);
                    ForegroundColorSpan fColorSpan = new ForegroundColorSpan(Color.GREEN);// 设置高亮样式一：高亮颜色  
                    str.setSpan(fColorSpan, 0, msg.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    MainActivity.MAIN.getProcotol(str);
                } else {
                    MACAUDIOApplication.saveLog(msg);
                }
                // The lock is shared with closeOutPutStream, so a close never runs in the middle
                // of a write.
                synchronized (mOutputStream) {
                    mOutputStream.write(data);
                    mOutputStream.flush();
                }
            } catch (Exception e) {
                // The exception is not rethrown; the thread exits only once the connection flag
                // turns false.
                SmartService mbs = SmartService.getInstance();
                if (mbs != null) {
                    mbs.unConnectBT(e);
                }
                e.printStackTrace();
            }
        }
    }

    public static void closeOutPutStream() {
        if (mOutputStream != null) {
            synchronized (mOutputStream) {
                try {
                    mOutputStream.close();
                    mOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            synchronized (mWriteContainer) {
                // Unsent frames are dropped when the stream closes.
                mWriteContainer.clear();
            }
        }
    }

}
