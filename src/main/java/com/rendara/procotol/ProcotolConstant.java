/*
 * Static entry point to the protocol layer. The int codes serve as the message code of each
 * MsgNotifier. The regist methods add long-lived report listeners to the dispatcher, which take
 * effect only while connected. The send methods build a request object and send it at once.
 * Methods that take a bare Handler wrap it in a MsgNotifier with the matching code, so their
 * results arrive tagged with that constant.
 */
package com.rendara.procotol;

import android.os.Bundle;
import android.os.Handler;

import com.rendara.procotol.connect.ConReqAuthStart;
import com.rendara.procotol.connect.ReportStartHome;
import com.rendara.procotol.connect.ReqProcotolVersion;
import com.rendara.procotol.connect.SendScreen;
import com.rendara.procotol.data.Rep_carinfo;
import com.rendara.procotol.data.Res_carinfo;
import com.rendara.procotol.general.ReportReqCalibrateCoord;
import com.rendara.procotol.general.ReportTouch;
import com.rendara.procotol.general.ReqBackIVI;
import com.rendara.procotol.general.ReqCalibrate;
import com.rendara.procotol.info.SendDeviceID;
import com.rendara.procotol.local.ReportTTSDelay;
import com.rendara.procotol.media.NotifyMediaPlayPauseStatus;
import com.rendara.procotol.media.ReportMediaCtr;
import com.rendara.procotol.navi.OnGpsData;
import com.rendara.procotol.navi.ReqGps;
import com.rendara.procotol.navi.SetGpsDataFrequency;
import com.rendara.procotol.navi.SetGpsProtocolType;
import com.rendara.procotol.state.NotifyKey;
import com.rendara.procotol.state.StartCalibration;

public final class ProcotolConstant {

    private ProcotolConstant() {
    }

    private static String TAG = ProcotolConstant.class.getName();
    // 通用类的数据内容
    // 透传信息 触摸屏上报
    public static final int TOUCH = 0;

    // 请求标定 接口手机
    public static final int Req_Calibrate = 1;
    // 请求标定坐标
    public static final int Report_Req_CalibrateCoord = 2;
    // 请求返回主界面 接口手机
    public static final int REPORT_REQ_STARTHOME = 3;

    // 媒体的数据内容
    // 发送手机的媒体播放控制 接口手机
    public static final int REPORT_REQ_MEDIACTR = 4;

    // 本地的数据内容
    // 请求启动信息 手机上报
    public static final int REQ_CONREQAUTHSTART = 5;
    // 注册TTS Delay
    public static final int REGISTTTSDELAY = 6;

    // 状态的数据内容
    // 注册NotifyKey 接口手机
    public static final int REGISTNOTIFYKEY = 7;
    // 请求标定 手机上报
    public static final int STARTCALIBRATION = 8;

    // 手机状态的数据内容
    // 手机的UI状态上报 手机上报
    public static final int PhoneUIStatus = 9;

    // 信息获取的数据内容
    // 获取车辆信息 智能模块回复
    public static final int Res_carinfo = 10;

    // 请求协议版本 手机上报
    public static final int sendReqProcotolVersion = 11;
    // 请求返回车载 接口手机
    public static final int Req_BackIVI = 12;

    // 导航的数据内容
    // 请求车辆当前GPS信息 已发送标签打开GPS
    public static final int REQGPS = 13;
    /**
     * Message codes for the GPS frequency and GPS format requests sent below.
     */
    public static final int SETGPSDATAFREQUENCY = 14;
    public static final int SETGPSPROTOCOLTYPE = 15;
    public static final int ONGPSDATA = 16;

    public static final int NONE = -1;

    // 注册NotifyKey的方法
    public static void registNotifyKey(MsgNotifier aNotifier) {
        // Each call creates a new listener object; whether a repeated call adds a second entry
        // depends on how the report type compares instances in registerReport's contains check.
        new NotifyKey(aNotifier).registerReport();
    }

    // 注册标定的方法
    public static void registStartCalibration(MsgNotifier aNotifier) {
        new StartCalibration(aNotifier).registerReport();
    }

    // 注册TTS Delay
    public static void registTTSDelay(MsgNotifier aNotifier) {
        new ReportTTSDelay(aNotifier).registerReport();
    }

    // 注册触摸屏协议
    public static void registTouch(Handler M_HANDLER) {
        // Touch reports reach the given Handler tagged with TOUCH.
        new ReportTouch(new MsgNotifier(M_HANDLER, TOUCH))
                .registerReport();
    }

    // 注册返回主界面的协议
    public static void registStartHome(MsgNotifier aNotifier) {
        new ReportStartHome(aNotifier).registerReport();
    }

    // 注册媒体控制的协议
    public static void registMediaCtr(MsgNotifier aNotifier) {
        new ReportMediaCtr(aNotifier).registerReport();
    }

    // 注册车辆回复信息的协议
    public static void registRes_carinfo(MsgNotifier aNotifier) {
        new Res_carinfo(aNotifier).registerReport();
    }

    // 注册当前GPS信息
    public static void registGpsDataReport(MsgNotifier aNotifier) {
        new OnGpsData(aNotifier).registerReport();
    }

    public static void registReportReqCalibrateCoord(Handler M_HANDLER) {
        // Calibrate-coordinate reports reach the given Handler tagged with
        // Report_Req_CalibrateCoord.
        new ReportReqCalibrateCoord(new MsgNotifier(M_HANDLER,
                Report_Req_CalibrateCoord))
                .registerReport();
    }

    public static void registGpsDataReportNew(MsgNotifier aNotifier) {
        // Performs the same registration as registGpsDataReport.
        new OnGpsData(aNotifier).registerReport();
    }

    // 发送请求

    // 开始标定
    public static void reqCalibrate(Handler M_HANDLER, int state) {
        // The state value is passed to ReqCalibrate; the reply is tagged Req_Calibrate.
        new ReqCalibrate(state, new MsgNotifier(M_HANDLER,
                Req_Calibrate)).sendRequest();
    }

    // 请求返回车载系统
    public static void reqBackIVI(Handler M_HANDLER) {
        new ReqBackIVI(new MsgNotifier(M_HANDLER, Req_BackIVI))
                .sendRequest();
    }


    // 请求车辆当前GPS信息
    public static void reqGps(int flag, Handler M_HANDLER) {
        // The flag goes into ReqGps; any result is tagged REQGPS.
        new ReqGps(flag, new MsgNotifier(M_HANDLER, REQGPS))
                .sendRequest();
    }

    // 设置GPS的数据频率
    public static void setGpsDataFrequency(int frequency, Handler M_HANDLER) {
        new SetGpsDataFrequency(frequency, new MsgNotifier(M_HANDLER,
                SETGPSDATAFREQUENCY)).sendRequest();
    }

    // 设置GPS参数格式
    public static Bundle setGpsProtocolType(int format, Handler M_HANDLER) {
        // This is the only sender here that returns a result: it uses the sendRequest overload
        // taking 1000 and hands that Bundle back to the caller.
        return new SetGpsProtocolType(format, new MsgNotifier(M_HANDLER,
                SETGPSPROTOCOLTYPE)).sendRequest(1000);
    }

    // 上报设备的ID给接口手机
    public static void sendDeviceId(String deviceID, MsgNotifier aNotifier) {
        new SendDeviceID(deviceID, aNotifier).sendRequest();
    }

    // 启动信息 请求码
    public static void sendConReqAuthStart(MsgNotifier aNotifier) {
        new ConReqAuthStart(aNotifier).sendRequest();
    }

    // 发送手机协议版本
    public static void sendReqProcotolVersion(MsgNotifier aNotifier) {
        new ReqProcotolVersion(aNotifier).sendRequest();
    }

    // 发送坐标到车载
    public static void sendScreen(int x, int y, MsgNotifier aNotifior) {
        new SendScreen(x, y, aNotifior).sendRequest();
    }

    // 发送手机媒体播放暂停状态给车载
    public static void notifyMediaPlayPauseStatus(int status) {
        // No notifier is built here, so no result for this request is posted to a Handler.
        new NotifyMediaPlayPauseStatus(status).sendRequest();
    }
    // 返回车辆信息
    public static void rep_carinfo() {
        // Like the media status sender, this takes no notifier.
        new Rep_carinfo().sendRequest();
    }

    public static void reqTTSOutPut(boolean state) {
        // The single parameter byte is 1 for true and 0 for false.
        byte[] param = new byte[1];
        if (state) {
            param[0] = 1;
        } else {
            param[0] = 0;
        }
        // This builds an 8-byte frame. For true it is FF 55 00 03 52 07 01 plus a checksum of
        // 0x00+0x03+0x52+0x07+0x01 = 0x5D.
        new SimpleRequest(ProcotolUtils.getProcotol((byte) 0x52,
            (byte) 0x07, param)).sendRequest();
    }

}
