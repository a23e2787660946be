/*
 * Holds fixed values for the proxy layer: a numeric constant, enums of app states and media
 * control key codes, and the intent action strings used to reach the remote services.
 */
package com.rendara.proxy;

public final class Constant {
	
	/**
	 * Private constructor, so the class is never instantiated and only carries constants.
	 */
	private Constant(){}
	
	public static final int NOTIFYONTOUCH =0;

	/**
	 * UI状态枚举
	 */
	public enum APP_Type{
		/**
		 * [APP状态]本地音频
		 */
		APP_Type_Local_Audio,
		/**
		 * [APP状态]本地视频
		 */
		APP_Type_Local_Video,
		/**
		 * [APP状态]网络音频
		 */
		APP_Type_Net_Audio,
		/**
		 * [APP状态]网络视频
		 */
		APP_Type_Net_Video,
		/**
		 * [APP状态]导航
		 */
		APP_Type_Navi,
		/**
		 * [APP状态]社交通讯
		 */
		APP_Type_Social_Contact,
		/**
		 * [APP状态]实时音频info信息播报
		 */
		APP_Type_Info,
		/**
		 * [APP状态]其他
		 */
		APP_Type_Others
	}
	
	/**
	 * Ordinals run from 0 for MEDIA_CNT_PLAY_PAUSE to 25 for MEDIA_CNT_RELEASE. NEXT_TRACK is 3
	 * and PREV_TRACK is 4, which are the same values as ReportMediaCtr's constants, so inserting
	 * an entry shifts every later ordinal.
	 */
	public enum MediaCtr_KeyCode
	{
		/**
		 * 播放/暂停键
		 */
		MEDIA_CNT_PLAY_PAUSE,
		/**
		 * 音量加
		 */
		MEDIA_CNT_VOL_UP,
		/**
		 * 音量减
		 */
		MEDIA_CNT_VOL_DOWN,
		/**
		 * 下一首
		 */
		MEDIA_CNT_NEXT_TRACK,
		/**
		 * 上一首
		 */
		MEDIA_CNT_PREV_TRACK,
		/**
		 * 下一专辑
		 */
		MEDIA_CNT_NEXT_ALBUM,
		/**
		 * 上一专辑
		 */
		MEDIA_CNT_PREV_ALBUM,
		/**
		 * 停止
		 */
		MEDIA_CNT_STOP,
		/**
		 * 恢复播放
		 */
		MEDIA_CNT_PLAY_RESUME,
		/**
		 * 暂停
		 */
		MEDIA_CNT_PAUSE,
		/**
		 * 静音
		 */
		MEDIA_CNT_MUTE,
		/**
		 * 下一章
		 */
		MEDIA_CNT_NEXT_CHAPTER,
		/**
		 * 上一章
		 */
		MEDIA_CNT_PREV_CHAPTER,
		/**
		 * 下一列表
		 */
		MEDIA_CNT_NEXT_PLAYLIST,
		/**
		 * 上一列表
		 */
		MEDIA_CNT_PREV_PLAYLIST,
		/**
		 * 随机播放
		 */
		MEDIA_CNT_SHUFFLE,
		/**
		 * 重播
		 */
		MEDIA_CNT_REPEAT,
		/**
		 * 快进(播放中快进/快退) 
		 */
		MEDIA_CNT_FAST_FORWARD,
		/**
		 * 倒回(暂停时前进/后退) 
		 */
		MEDIA_CNT_REWIND,
		/**
		 * 显示反馈界面 
		 */
		MEDIA_CNT_MENU,
		/**
		 * 开始播放，功能同MEDIA_CNT_PLAY 与MEDIA_CNT_PAUSE 一样
		 */
		MEDIA_CNT_SELECT,
		/**
		 * 快退
		 */
		MEDIA_CNT_UP_ARROW,
		/**
		 * 快进
		 */
		MEDIA_CNT_DOWN_ARROW,
		/**
		 * 上一格式
		 */
		MEDIA_CNT_UP_FORMAT,
		/**
		 * 下一格式
		 */
		MEDIA_CNT_DOWN_FORMAT,
		/**
		 * 松开键
		 */
		MEDIA_CNT_RELEASE
	}
	
	/**
	 * AssistProxy pairs SMART_SERVICE_ACTION and ASSIST_SERVICE_ACTION with a fixed package to
	 * start and to bind.
	 */
	public static final String SMART_SERVICE_ACTION = "com.rendara.service.SmartService";
	public static final String TOUCH_SERVICE_ACTION = "com.rendara.service.TouchService";
	
	/**
	 * One action per remote service; they are plain strings, so a mismatch with a service's
	 * declared action shows up only as a failed start or bind at run time, not at compile time.
	 */
	public static final String LINK_SERVICE_ACTION = "com.rendara.service.LinkService";
	public static final String ASSIST_SERVICE_ACTION = "com.rendara.service.AssistService";
	public static final String MEDIA_SERVICE_ACTION = "com.rendara.service.MediaService";
	public static final String STATUS_SERVICE_ACTION = "com.rendara.service.StatusService";
	public static final String NAVI_SERVICE_ACTION = "com.rendara.service.NaviService";
	public static final String INFO_SERVICE_ACTION = "com.rendara.service.InfoService";
}
