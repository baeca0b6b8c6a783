/*
 * Event id constants for analytics, grouped by module as the comments above each group show, all
 * following a "20000_xx_yy" pattern. Several ids end with an underscore and act as prefixes:
 * appendEventId joins them with further parts, so appendEventId(MIC_APP_CLICK, "abc") gives
 * "20000_02_02_abc". Ids without the trailing underscore are complete as they stand.
 * MIC_APP_USE_TIME_REQUEST_CODE is the one constant that is not an event id but an int key.
 */
package com.zalrevio.mobileplatform.analysis;

/**
 * Description: 事件id常量
 */

public class EventIdConstant {

    // 待办列表
    public static final String MSG_LIST_CLICK = "20000_01_01_";
    // 待办详情
    public static final String MSG_DETAIL_MSG_CLICK = "20000_01_02_";
    // 待办详情—进入app
    public static final String MSG_DETAIL_ENTER_APP_CLICK = "20000_01_03_";
    // 【待办】总发送次数
    public static final String MSG_SEND_COUNT = "20000_98_01";
    // 登录页用户名登录
    public static final String LOGIN_ACCOUNT_CLICK = "20000_00_01";
    // 登录页手机号+验证码登录
    public static final String LOGIN_PHONE_CLICK = "20000_00_02";
    // 登录页手机号验证码
    public static final String LOGIN_CAPTCHA_CLICK = "20000_00_03";
    // 地址簿点击
    public static final String SEARCH_ADDRESS_CLICK = "20000_00_04";
    // 消息点击
    public static final String SEARCH_MESSAGE_CLICK = "20000_00_05";
    // 常用功能点击
    public static final String OFTEN_USE_CLICK = "20000_00_06";
    // 语音搜索点击
    public static final String VOICE_SEARCH_CLICK = "20000_00_07";
    // 微应用模块
    // 微应用点击
    public static final String MIC_APP_CLICK = "20000_02_02_";
    // 微应用使用时长
    public static final String MIC_APP_USE_TIME = "20000_02_03_";
    // 公告轮播
    public static final String MIC_APP_CUSTOMER = "20000_02_04";
    /**
     * Banner id in the same 20000_02 group as the micro-app ids; a complete id, with no trailing
     * underscore.
     */
    public static final String MIC_BANNER = "20000_02_05";
    /**
     * Request code for AnalysisUtil.eventTriggeredStart and eventTriggeredEnd, used as a key in
     * the continued-event map; paired events running at the same time need different codes, since
     * a repeated start replaces the held entry.
     */
    public static final int MIC_APP_USE_TIME_REQUEST_CODE = 291;
    // 我的模块
    // 组织人员
    public static final String ORGANIZATION_CLICK = "20000_03_01";
    // 我的部门
    public static final String MY_DEPARTMENT_CLICK = "20000_03_02";
    // 电话本
    public static final String PHONE_ADDRESS_CLICK = "20000_03_03";
    // 我的收藏
    public static final String MY_COLLECT_CLICK = "20000_03_04";
    // 常用联系人
    public static final String MY_OFTEN_CONTACT_CLICK = "20000_03_05";
    // 某个企客服的点击个数
    public static final String SERVER_CONTACT_SEND_MSG_CLICK = "20000_03_06";
    // 日程
    // 查看他人日程
    public static final String LOOK_OTHER_SCHEDULE = "20000_07_01";
    // 基础服务
    // 单图表
    public static final String BASIC_SERVICES_SINGLE_CHART = "20000_05_01";
    // 组合图表
    public static final String BASIC_SERVICES_GROUP_CHART = "20000_05_02";
    // 涂鸦
    public static final String BASIC_SERVICES_GRAFFITI = "20000_05_03";
    // 截图
    public static final String BASIC_SERVICES_SCREEN_SHOT = "20000_05_04";
    // 拍照
    public static final String SCREEN_SHOT = "20000_06_01";
    // 我的部分
    // 推荐分享
    public static final String MINE_RECOMMEND_SHARE_CLICK = "20000_04_01";
    // 二维码
    public static final String MINE_QR_CLICK = "20000_04_02";
    // 清除缓存
    public static final String MINE_CLEAR_CACHE_CLICK = "20000_04_03";
    // 退出登录
    public static final String MINE_LOGOUT_CLICK = "20000_04_04";
    // 我的收藏
    public static final String MINE_COLLECT_CLICK = "20000_04_05";
    // 公用分享接口
    public static final String COMMON_SHARE_CLICK = "20000_99_05";
    // 通知点击
    public static final String NOTIFICATION_CLICK = "20000_99_04";
    // 活跃模块
    // 活跃点击
    public static final String ACTIVITY_CLICK = "20000_99_01";
    // 切换账号
    // 设置页面我的帐号
    public static final String SETTING_ACCOUNT_SWITCH = "20000_10_01";
    // 切换账号页面添加
    public static final String SWITCH_ACCOUNT_ADD = "20000_10_02";
    // 切换账号页面管理
    public static final String SWITCH_ACCOUNT_EDIT = "20000_10_03";
    // 切换账号页面切换
    public static final String SWITCH_ACCOUNT_USER = "20000_10_04";
    // 速写
    // 速写PV
    public static final String WRITE_REPORT_PV = "20000_09_03";
    // 速写详情PV
    public static final String REPORT_DETAIL_PV = "20000_09_04";
    // 分享(速写)
    public static final String REPORT_SHARE = "20000_09_05";
    // 筛选(速写)
    public static final String REPORT_FILTER = "20000_09_06";
    // 编辑(速写)
    public static final String REPORT_EDIT = "20000_09_07";
    // 删除(速写)
    public static final String REPORT_DELETE = "20000_09_08";
    // 拼接eventId
    public static String appendEventId(String... ids) {
        // Plain concatenation with no separator, so a prefix must already carry its trailing
        // underscore; no arguments give an empty string, and a null part is appended as "null".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
        }
        return builder.toString();
    }
}
