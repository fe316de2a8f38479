/*
 * Reports named user actions to analytics through MobclickAgent, one static method per action.
 * Each method except loginWay sends a single event with a fixed event id and, where given, a label
 * string built from its arguments. Nothing is stored or returned. updateFailed and updateSuccess
 * choose their label from the weather source in Config.
 */
package com.dravinex.zqWeatherEn;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public final class UmengCustomEvent {

    /** 加速成长 */
    public static void acceleratedGrowth(Context c) {
    	MobclickAgent.onEvent(c, "zq00001");
    }
    
    /** 添加小组件 */
    public static void addWidget(Context c, String widget) {
    	// The widget argument becomes the event label, so counts split per widget name.
    	MobclickAgent.onEvent(c, "zq00002", widget);
    }
    
    /** 删除小组件 */
    public static void deleteWidget(Context c, String widget) {
    	// Labelled by widget name in the same way as addWidget.
    	MobclickAgent.onEvent(c, "zq00006", widget);
    }
    
    /** 从图标进入app */
    public static void enterFromIcon(Context c) {
    	MobclickAgent.onEvent(c, "zq00009");
    }
    
    /** 从插件进入app */
    public static void enterFromWidget(Context c) {
    	MobclickAgent.onEvent(c, "zq00010");
    }
    
    /** 移动云朵 */
    public static void moveCloud(Context c) {
    	MobclickAgent.onEvent(c, "zq00011");
    }

    /** 摘取花朵 */
    public static void pickFlower(Context c) {
    	MobclickAgent.onEvent(c, "zq00012");
    }
    
    /** 更新天气失败，按天气来源区分 */
    public static void updateFailed(Context c) {
        // Source 0 is labelled "China" and any other value "Accu", so both sources share one event
        // id.
        if(Config.getConfig().getWeatherSource() == 0){
            MobclickAgent.onEvent(c, "zq00013", "China");
        }else {
            MobclickAgent.onEvent(c, "zq00013", "Accu");
        }
    }

    public static void autoLocateFailed(Context context) {
        MobclickAgent.onEvent(context, "zq00005");
    }

    public static void autoLocateState(Context context, int state) {
        // The state becomes its decimal text as the label, e.g. 3 gives "3".
        MobclickAgent.onEvent(context, "yn0001", "" + state);
    }

    public static void citiesSize(Context context, int cities) {
        // Label is the city count as text, e.g. 4 cities give "4".
        MobclickAgent.onEvent(context, "yn0002", "" + cities);
    }

    /** 升级 */
    public static void upgrade(Context c, int lv) {
    	// Label is the umeng_lv_up string formatted with lv.
    	MobclickAgent.onEvent(c, "zq00014",
                c.getString(R.string.umeng_lv_up, lv));
    }

    /** 打开仓库 */
    public static void wareHouse(Context c) {
    	MobclickAgent.onEvent(c, "zq00015");
    }

    /** 主界面打开经验条 */
    public static void openExpBar(Context c) {
    	MobclickAgent.onEvent(c, "zq00016");
    }

    /** 主界面关闭经验条 */
    public static void closeExpBar(Context c) {
    	MobclickAgent.onEvent(c, "zq00017");
    }

    /** 登陆方式（不做记录） */
    public static void loginWay(Context c, int mark) {
    }

    /** 分享 */
    public static void onShare(Context context, String way) {
        // way is passed through unchanged as the label.
        MobclickAgent.onEvent(context, "zq00019", way);
    }

    /**
     * 天气更新成功
     * 
     */
    public static void updateSuccess(Context c) {
        // Same source-to-label mapping as updateFailed, under its own event id.
        if(Config.getConfig().getWeatherSource() == 0){
            MobclickAgent.onEvent(c, "zq00020", "China");
        }else {
            MobclickAgent.onEvent(c, "zq00020","Accu");
        }
    }

    /**
     * 每日一猜模块的分享方式
     * 
     */
    public static void onShareGuess(Context c, String place) {
        MobclickAgent.onEvent(c, "zq00021", place);
    }

    /**
     * 竞猜模块，记录竞猜的题号
     */
    public static void guess(Context c, int number) {
        // Label example: number 5 gives "questionNum: 5".
        MobclickAgent.onEvent(c, "zq00022", "questionNum: " + number);
    }

    /**
     * 用户换脸后进行的统计
     */
    public static void changeFace(Context c) {
        MobclickAgent.onEvent(c, "zq00023");
    }

    /** 设置是否开启每日一猜，开启时为true，关闭时为false */
    public static void isOpenGuess(Context c, boolean isOpen) {
        // Label is either "isOpen: true" or "isOpen: false".
        MobclickAgent.onEvent(c, "zq00024", "isOpen: " + isOpen);
    }
    
    /**
     * 心情小羽毛记录完成时点击笔按钮
     */
    public static void clickPen(Context c) {
        MobclickAgent.onEvent(c, "zq00025");
    }
    
    /**
     * 标记: 编辑  或  无需编辑 直接点击钩完成情绪标签  true->编辑标记   false->完成标记
     * */
    public static void clickMoodFinish(Context c, boolean isEdit) {
        // Label is either "isEdit: true" or "isEdit: false".
        MobclickAgent.onEvent(c, "zq00026", "isEdit: " + isEdit);
    }
    
    /**
     * 主界面: 点击情绪线
     * */
    public static void clickMoodLine(Context c) {
        MobclickAgent.onEvent(c, "zq00028");
    }
    
    /**
     * 情绪节点进入编辑或分享
     * @param way 编辑 或者 分享
     * */
    public static void editMoodAndShare(Context c, String way) {
        // way is passed through unchanged as the label.
        MobclickAgent.onEvent(c, "zq00029", way);
    }

    /**
     * 广告设置界面
     * */
    public static void advertisementSetting(Context c) {
        MobclickAgent.onEvent(c, "zq00030");
    }
    
    /**
     * 确定开始下载广告
     * @param way 下载广告的来源
     * */
    public static void advertisementDown(Context c, String way) {
        MobclickAgent.onEvent(c, "zq00031", way);
    }
    
    /**
     * 更新生活指数的失败次数
     * */
    public static void updateLivingFailed(Context c) {
        MobclickAgent.onEvent(c, "zq00032");
    }
    
    /**
     * 切换天气来源的统计
     * @param way 切换方式
     * */
    public static void changeWeatherSource(Context c, String way) {
        MobclickAgent.onEvent(c, "zq00033", way);
    }
    
    /**
     * 分享成功
     * @param way 分享的类型
     * */
    public static void shareSuccess(Context c, String  way) {
        MobclickAgent.onEvent(c, "zq00034", way);
    }
    
    /**
     * 没有打开自动记录情绪的统计
     * */
    public static void autoRecordUsersfail(Context c) {
        MobclickAgent.onEvent(c, "zq00027");
    }
    
    /**
     * 是否开启星象的统计
     * */
    public static void isOpenConstellation(Context c, boolean isOpen) {
        // Label is either "isOpen: true" or "isOpen: false".
        MobclickAgent.onEvent(c, "zq00035", "isOpen: " + isOpen);
    }
    
    /**
     * 记录活动界面的访问
     * */
    public static void activitiesShow(Context c) {
        MobclickAgent.onEvent(c, "zq00036");
    }
    
    /**
     * 统计点击按钮的事件
     * */
    public static void hitActivitiesButton(Context c, String label) {
        // label is passed through unchanged, with no other data attached.
        MobclickAgent.onEvent(c, "zq00037", label);
    }
    
    /**
     * 统计点击分享
     * */
    public static void shareActivities(Context c, String label) {
        MobclickAgent.onEvent(c, "zq00038", label);
    }
    
    /**
     * 点击广告
     * */
    public static void clickAd(Context c, String label) {
        // label is passed through unchanged, as in the other label-taking methods.
        MobclickAgent.onEvent(c, "zq00039", label);
    }
}
