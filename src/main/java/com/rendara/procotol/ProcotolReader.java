/*
 * Thread that rebuilds protocol frames from raw stream reads and queues each frame whose checksum
 * matches, for the dispatcher. A working buffer collects at least 7 bytes and checks the FF 55
 * header. It then reads the big-endian length, waits for the whole frame, verifies the checksum,
 * queues the frame and trims it off. On a bad header or checksum it slides one byte and tries
 * again. Any exception ends the thread and asks SmartService to disconnect. The stream and the
 * queue are static, so a new reader replaces them for every user.
 */
package com.rendara.procotol;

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
import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

public class ProcotolReader extends Thread {

    private static InputStream mInputStream = null;
    private static final LinkedBlockingQueue<byte[]> mReadContainer = new LinkedBlockingQueue<byte[]>();

    int i = 0;
    long time = 0;
    
    static synchronized LinkedBlockingQueue<byte[]> getReadContainer() {
        return mReadContainer;
    }

    public ProcotolReader(InputStream inputStream) {
        if (inputStream == null) {
            throw new NullPointerException();
        }
        // Clearing the queue keeps frames from an earlier connection out of the dispatcher.
        mReadContainer.clear();
        mInputStream = inputStream;
    }

    @Override
    public void run() {
        try {
            // 循环接收
            while (SmartService.isConnectBT) {
                // 获取数据
                byte[] data = getMsg();
                if (data == null) {
                    // getMsg returns null when read gives 0 or -1, so the reader polls every 30 ms
                    // while connected.
                    Thread.sleep(30);
                    continue;
                }
                // 循环处理
                while (SmartService.isConnectBT) {
                    // 数据为空时退出
                    if (data == null) {
                        break;
                    }
                    // 如果只有收到的数据在7个字节以下
                    while (data.length < 7) {
                        // 追加数据
                        data = appendArray(data);
                    }
                    if (data[0] == (byte) ProcotolUtils.HEAD_ONE
                            && data[1] == (byte) ProcotolUtils.HEAD_TWO) {
                        int lenH = (data[2] & 0xFF);
                        int lenL = (data[3] & 0xFF);
                        // 计算协议报文的大小
                        int msgLen = (lenH << 8) + lenL + 5;
                        // 小于最小几个值时，可能是脏数据，删掉两个字节进行重试
                        if (msgLen < 7) {
                            data = delArrayByStartLen(data, 2);
                            continue;
                        }
                        // 如果读取的数据不多，继续读
                        while (data.length < msgLen) {
                            // appendArray blocks until more bytes arrive or the connection drops.
                            data = appendArray(data);
                        }
                        // 接收到的数据
                        byte[] procotol_temp = new byte[msgLen];
                        // 接收到的数据移动到procotol_temp
                        System.arraycopy(data, 0, procotol_temp, 0,
                                procotol_temp.length);
                        // 计算接收到数据的校验码
                        byte computeCheckSum = ProcotolUtils
                                .computeCheckSum(procotol_temp);
                        // 获取数据包中的校验码
                        byte checkSum = ProcotolUtils.getCheckSum(procotol_temp);
                        // On a mismatch, nothing is queued and the buffer slides one byte, so a
                        // real FF 55 later in the bytes can still be found.
                        if (computeCheckSum == checkSum) {
                            try {
                                // 发送数据包到分析队列
                                mReadContainer.put(procotol_temp);
                                ServiceUtils.printOneMsg(procotol_temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 处理之后如果还有数据，删除已经处理掉的数据
                            if (data.length > procotol_temp.length) {
                                // The leftover bytes begin the next frame and are parsed without a
                                // new read.
                                data = delArrayByStartLen(data, msgLen);
                                continue;
                            }
                            // The buffer held exactly one frame, so control goes back to reading
                            // fresh data.
                            break;
                        } else {
                            // 校验码不相符合时，停一个字节从头再进行头判定
                            data = delArrayByStartLen(data, 1);
                        }
                    } else {
                        // 不是正常的协议头 停一个字节从头再进行头判定
                        data = delArrayByStartLen(data, 1);
                    }
                    // After sliding, an empty buffer goes back to the outer read instead of being
                    // padded by appendArray.
                    if (data.length == 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Reached by stream errors and by appendArray's exception on disconnect, and this ends
            // the thread.
            SmartService mbs = SmartService.getInstance();
            if (mbs != null) {
                mbs.unConnectBT(e);
            }
            e.printStackTrace();
        }
    }

    // 删除从开始到startLen为止的所有数据
    private byte[] delArrayByStartLen(byte[] data, int startLen) {
        // startLen must not exceed data.length, or the array size is negative.
        byte[] data_ = new byte[data.length - startLen];
        System.arraycopy(data, startLen, data_, 0, data_.length);
        return data_;
    }

    // 追加数据 当VM读取数据进度过快或者过慢时，不至于造成数据的丢失
    private byte[] appendArray(byte[] data) throws Exception {
        // Waits for the next non-empty read, polling every 30 ms, and returns the old bytes
        // followed by the new ones.
        byte[] temp_data = data;
        // 读取追加数据
        byte[] temp_data_ = getMsg();
        if (temp_data_ == null) {
            while (SmartService.isConnectBT) {
                Thread.sleep(30);
                temp_data_ = getMsg();
                if (temp_data_ != null) {
                    break;
                }
            }
            if (!SmartService.isConnectBT) {
                // A plain Exception here unwinds to run's handler, which triggers the disconnect
                // path.
                throw new Exception();
            }
        }
        byte[] bs = new byte[temp_data.length + temp_data_.length];
        System.arraycopy(temp_data, 0, bs, 0, temp_data.length);
        System.arraycopy(temp_data_, 0, bs, temp_data.length, temp_data_.length);
        return bs;
    }

    // 获取发过来的数据
    private byte[] getMsg() throws Exception {
        // One read takes at most 512 bytes; a longer frame is completed through appendArray.
        byte[] buffer = new byte[512];
        int size;
        try {
            synchronized (mInputStream) {
                // The read holds the stream's lock.
                size = mInputStream.read(buffer);
            }
            if (size > 0) {
                byte[] buf_data = new byte[size];
                // Only the size bytes actually read are copied, so the returned array has no
                // trailing zeros.
                System.arraycopy(buffer, 0, buf_data, 0, size);
                ServiceUtils.printOneMsg(buf_data);
                String msg = String.valueOf(Calendar.getInstance().getTimeInMillis())
                                + " 获取的协议："
                                + FgeString.bytes2HexString(buf_data, buf_data.length);
                // A timestamped hex line goes to MainActivity in red when it exists, otherwise to
                // the application log.
                if (MainActivity.MAIN != null) {
                    SpannableString str = new SpannableString(msg);
                    ForegroundColorSpan fColorSpan = new ForegroundColorSpan(Color.RED);// 设置高亮样式一：高亮颜色  
                    str.setSpan(fColorSpan, 0, msg.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    MainActivity.MAIN.getProcotol(str);
                } else {
                    MACAUDIOApplication.saveLog(msg);
                }
                return buf_data;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets run's handler disconnect instead of treating the failure as "no
            // data".
            throw e;
        }
    }

    public static void closeInputStream() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The queue is cleared even when close throws, although in that case the stream field
            // stays set.
            synchronized (mReadContainer) {
                mReadContainer.clear();
            }
        }
    }

}
