/*
 * Thread that routes each verified packet from the reader queue. A packet goes first to the
 * earliest-registered matching pending response, which is removed so it fires once. Otherwise it
 * goes to the first matching registered report, which stays listed. Packets matching neither are
 * dropped. Both lists are static and shared with AsyncRequest and ReportBase, and every caller
 * synchronizes on the list itself.
 */
package com.rendara.procotol;

import com.rendara.service.SmartService;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class ProcotolDispatcher extends Thread {

    // 收集返回命令的list
    private static final LinkedList<ResponceBase> responceContainer = new LinkedList<ResponceBase>();
    // 收集报告命令的list
    private static final LinkedList<ReportBase> reportContainer = new LinkedList<ReportBase>();


    static synchronized LinkedList<ReportBase> getReportContainer() {
        return reportContainer;
    }

    static synchronized LinkedList<ResponceBase> getRespContainer() {
        return responceContainer;
    }

    public ProcotolDispatcher() {
        // Building a dispatcher discards every listener registered earlier, so registrations must
        // happen after construction.
        responceContainer.clear();
        reportContainer.clear();
    }

    /**
     * 判断当前获取到的协议对应哪个返回命令
     * 
     */
    private ResponceBase getResponce(byte[] procotol) {
        // 查找返回命令的list
        synchronized (responceContainer) {
            Iterator<ResponceBase> iterator = responceContainer.iterator();
            while (iterator.hasNext()) {
                ResponceBase responceBase = iterator.next();
                if (responceBase.isMatch(procotol)) {
                    // Returning right after the removal keeps the iterator from being advanced
                    // over the modified list. The removal is also why a late AsyncRequest timeout
                    // finds nothing to remove.
                    responceContainer.remove(responceBase);
                    return responceBase;
                }
            }
        }
        // 查找报告命令的list
        synchronized (reportContainer) {
            Iterator<ReportBase> iterator = reportContainer.iterator();
            while (iterator.hasNext()) {
                ReportBase reportBase = iterator.next();
                if (reportBase.isMatch(procotol)) {
                    // Reports are not removed, so one report can receive any number of packets.
                    return reportBase;
                }
            }
        }
        return null;
    }

    @Override
    public void run() {
        // 循环发送请求
        while (SmartService.isConnectBT) {
            try {
                LinkedBlockingQueue<byte[]> mReadContainer = ProcotolReader
                        .getReadContainer();
                // 获取发送请求，获取不到会阻塞
                byte[] procotol = mReadContainer.take();
                ResponceBase responceBase = getResponce(procotol);
                // 根据回复找到对应的命令
                if (responceBase != null) {
                    responceBase.notifyResponse(procotol);
                }
            } catch (Exception e) {
                // An exception from one listener is logged and the loop goes on with the next
                // packet.
                e.printStackTrace();
            }
        }
    }

    public static void close() {
        // Clears both lists, each under its own lock.
        synchronized (reportContainer) {
            reportContainer.clear();
        }
        synchronized (responceContainer) {
            responceContainer.clear();
        }
    }
}
