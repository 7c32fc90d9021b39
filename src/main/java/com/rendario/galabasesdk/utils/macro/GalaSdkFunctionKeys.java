/*
 * Defines the string keys that name SDK requests (FUNCTION_ fields) and the events sent back
 * (CALLBACK_ and ON_BASE_CALL_BACK_ fields); the class holds nothing but constants. FUNCTION_
 * values start with gala_base_, while callback values start with either gala_base_ or
 * on_base_call_back_, so the prefix alone does not mark a key as a callback. Many result keys are
 * a request value with a suffix such as _success, _fail or _state appended, so only a whole-string
 * comparison tells related keys apart.
 */
package com.rendario.galabasesdk.utils.macro;

/**
 * Every field is a public static final String set from a literal, which makes it a compile-time
 * constant: Java copies the value into each class that uses it, so a changed value only reaches
 * those classes after they are recompiled, and the fields can serve as switch case labels.
 */
public class GalaSdkFunctionKeys {
    // sdk的生命周期函数
    static public final String FUNCTION_INIT_SDK = "gala_base_init_sdk"; // 初始化SDK
    /**
     * FUNCTION_SDK_LOG_TA further down is gala_base_sdk_log_ta, which starts with this whole
     * value, so a startsWith test on gala_base_sdk_log would match both keys.
     */
    static public final String FUNCTION_SDK_LOG = "gala_base_sdk_log"; // SDK日志
    /**
     * Only a success callback exists for logout: CALLBACK_SDK_LOGOUT_SUCCESS is this value plus
     * _success, and no logout fail key is defined here. The exit key below follows the same
     * pattern.
     */
    static public final String FUNCTION_SDK_LOGOUT = "gala_base_sdk_logout"; //退出当前登录账号
    static public final String FUNCTION_SDK_EXIT = "gala_base_sdk_exit"; //退出整个SDK
    /**
     * The value has no sdk_ segment even though the field name does, and the reward video event
     * key is gala_base_reward_video_event, not this value with a suffix.
     */
    static public final String FUNCTION_SDK_AD_REWARD_VIDEO = "gala_base_ad_reward_video"; //激励视频广告
    static public final String FUNCTION_SDK_UPDATE_USERINFO = "gala_base_sdk_update_userinfo"; //更新用户信息

    // 日志管理网络数据回调
    static public final String CALLBACK_SDK_LOG_MANAGER_NETWORK_DATA = "gala_base_log_manager_network_data";

    // SDK初始化和登录过程中的回调事件
    static public final String CALLBACK_INITSDK_SUCCESS = "gala_base_init_sdk_success"; // 初始化SDK成功
    static public final String CALLBACK_INITSDK_FAIL = "gala_base_init_sdk_fail"; // 初始化SDK失败
    /**
     * Both login results append a suffix to FUNCTION_SDK_LOGIN (gala_base_sdk_login), which is
     * declared further down.
     */
    static public final String CALLBACK_SDK_LOGIN_SUCCESS = "gala_base_sdk_login_success"; //登录成功
    static public final String CALLBACK_SDK_LOGIN_FAIL = "gala_base_sdk_login_fail"; //登录失败
    static public final String CALLBACK_SDK_LOGOUT_SUCCESS = "gala_base_sdk_logout_success"; //退出当前登录账号成功
    static public final String CALLBACK_SDK_EXIT_SUCCESS = "gala_base_sdk_exit_success"; //退出整个SDK成功

    // 调用模块及其回调
    static public final String FUNCTION_CALL_MODULE = "gala_base_call_module";
    /**
     * Its value is FUNCTION_CALL_MODULE plus _callback; the GALA and VIEW parts of the field name
     * appear nowhere in the value.
     */
    static public final String CALLBACK_CALL_GALA_MODULE_VIEW = "gala_base_call_module_callback";

    // 启动方式回调
    static public final String CALLBACK_CALL_START_WAY = "gala_base_start_way_callback";
    static public final String CALLBACK_CALL_SCHEME_CALL_UNITY = "gala_base_scheme_call_unity"; // scheme调用Unity

    /**
     * The value begins gala_base_call_, the same start as request keys such as
     * gala_base_call_module, although the field is a callback.
     */
    static public final String CALLBACK_SDK_IM_SDK_EVENT = "gala_base_call_im_sdk_event"; //IM事件

    // 支付相关操作
    static public final String CALLBACK_SDK_INITPAY_SUCCESS = "gala_base_sdk_init_pay_success"; //支付中初始化成功
    static public final String CALLBACK_SDK_INITPAY_FAIL = "gala_base_sdk_init_pay_fail"; //支付中初始化失败
    /**
     * The three payment outcomes are FUNCTION_SDK_PAY plus a suffix, and gala_base_sdk_pay is also
     * the start of gala_base_sdk_pay_create_order_parameter and gala_base_sdk_pay_endorder, so
     * only a whole-value comparison separates these keys.
     */
    static public final String CALLBACK_SDK_PAY_SUCCESS = "gala_base_sdk_pay_success"; //支付成功
    static public final String CALLBACK_SDK_PAY_CANCEL = "gala_base_sdk_pay_cancel"; //支付取消
    static public final String CALLBACK_SDK_PAY_FAIL = "gala_base_sdk_pay_fail"; //支付失败

    static public final String FUNCTION_SDK_INIT_PAY = "gala_base_sdk_init_pay"; //初始化支付 统一支付
    static public final String FUNCTION_SDK_PAY = "gala_base_sdk_pay"; //支付 统一支付
    static public final String FUNCTION_SDK_PAY_CREATE_ORDER_PARAMETER = "gala_base_sdk_pay_create_order_parameter"; //创建订单入参 统一支付
    /**
     * The value spells endorder with no underscore, unlike the END_ORDER in the field name.
     */
    static public final String FUNCTION_SDK_PAY_END_ORDER = "gala_base_sdk_pay_endorder"; //确认订单入参 统一支付
    static public final String FUNCTION_SDK_PAY_CHECK_LOGIN = "gala_base_sdk_pay_check_login"; //检查登录状态 统一支付

    static public final String FUNCTION_SDK_TOKEN = "gala_base_sdk_token"; //取token
    static public final String FUNCTION_SDK_LOGIN = "gala_base_sdk_login"; //登录
    static public final String FUNCTION_CUSTOM_FUNCTION = "gala_base_custom_function"; //自定义功能扩展

    // 获取多媒体文件的回调
    static public final String CALLBACK_GET_MEDIA_FILES_SUCCESS = "gala_base_get_media_files_success";
    static public final String CALLBACK_GET_MEDIA_FILES_FAIL = "gala_base_get_media_files_fail";

    //  Unity层调用页面跳转到App相关
    public static final String FUNCTION_CLOSE_APP = "gala_base_close_app"; // 界面关闭
    public static final String FUNCTION_JUMP_APP = "gala_base_jump_app"; // 界面跳转
    public static final String FUNCTION_CUSTOM_APP_START_WAY = "gala_base_app_start_way"; // 自定义启动方式

    public static final String FUNCTION_SENDMAIL = "gala_base_send_mail"; //发送邮件
    /**
     * The field name drops the underscores that the value keeps: GETDEVICEID maps to
     * gala_base_get_device_id.
     */
    public static final String FUNCTION_GETDEVICEID = "gala_base_get_device_id"; //取设备的id
    /**
     * The value is gala_base_get_device_system_info. It is a separate key from
     * FUNCTION_GET_DEVICE_INFO (gala_base_get_device_info) further down.
     */
    public static final String FUNCTION_GET_DEVICE_SYSTEM_INFO = "gala_base_get_device_system_info"; //取设备的信息
    public static final String FUNCTION_PLAYVIBRATION = "gala_base_play_vibration"; //手机震动
    public static final String FUNCTION_INSTALL_APK = "gala_base_install_apk"; //安装APK
    public static final String FUNCTION_CHANGE_ICON = "gala_base_change_icon";   //切换icon
    public static final String FUNCTION_SDK_IS_EMULATOR = "gala_base_is_emulator"; //是否模拟器

    public static final String FUNCTION_PREFS_SET_STRING = "gala_base_prefs_set_string";    //往SharedPreferences中存放数据
    public static final String FUNCTION_PREFS_GET_STRING = "gala_base_prefs_get_string";  //从SharedPreferences中取数据
    /**
     * The value joins localdata into one word, while the field name splits it as LOCAL_DATA.
     */
    public static final String FUNCTION_CLEAR_LOCAL_DATA = "gala_base_clear_localdata"; //  清理本地数据
    public static final String FUNCTION_CLOSE_WEB_COMMUNITY = "gala_base_close_web_community"; //关闭网页社区相关
    public static final String FUNCTION_UNITY_CALL_WEB = "gala_base_unity_call_web"; // Unity 调用网页相关
    public static final String FUNCTION_EVALUATE_INAPP = "gala_base_evaluate_inapp"; // 应用内评分
    public static final String FUNCTION_OPEN_WEB_COMMUNITY = "gala_base_open_web_community"; // 打开网页社区
    /**
     * ON_BASE_CALL_BACK_WEB_VIEW_OPEN and ON_BASE_CALL_BACK_WEB_VIEW_CLOSE further down use the
     * on_base_call_back_ prefix and say web_view, not new_web, so they do not extend these values.
     */
    public static final String FUNCTION_OPEN_NEW_WEB = "gala_base_open_new_web"; // 打开网页
    public static final String FUNCTION_CLOSE_NEW_WEB = "gala_base_close_new_web"; // 关闭网页
    public static final String FUNCTION_OPEN_INTERNAL_BROWSER = "gala_base_open_internal_browser"; // 应用内打开网页浏览器

    public static final String FUNCTION_GETMEDIAFILES = "gala_base_get_media_files"; //搜索本机的多媒体文件
    public static final String FUNCTION_CANCEL_DOWNLOAD = "gala_base_cancel_download"; //取消下载
    public static final String FUNCTION_START_DOWNLOAD = "gala_base_start_download"; //开始下载
    /**
     * CALLBACK_GALA_GET_DOWNLOAD_FILE_SIZE below does not append to this value; it is
     * on_base_call_back_on_get_download_file_size, with on_ appearing twice.
     */
    public static final String FUNCTION_GET_DOWNLOAD_FILE_SIZE = "gala_base_get_download_file_size"; //获取下载文件大小

    static public final String CALLBACK_GALA_CHECK_FILE_BY_URL_FILE_LENGTH_RESULT = "on_base_call_back_check_file_by_url_file_length_result"; // 查询文件大小完成回调
    static public final String CALLBACK_GALA_GET_DOWNLOAD_FILE_SIZE = "on_base_call_back_on_get_download_file_size"; // 获取下载文件大小回调
    static public final String CALLBACK_GALA_DOWNLOAD_STATE = "on_base_call_back_download_state_changed"; // 下载状态回调

    /**
     * The _v2 ending is part of the value, so on_base_call_back_sdk_play_video_finish without it
     * would be a different key.
     */
    static public final String CALLBACK_PLAY_VIDEO_FINISH_V2 = "on_base_call_back_sdk_play_video_finish_v2"; // 视频播放完成

    /**
     * The value uses change_gyroscope, while the gyroscope event key further down uses the reverse
     * order, gala_base_sdk_gyroscope_change.
     */
    static public final String FUNCTION_CHANGEGYROSCOPE = "gala_base_change_gyroscope";    //切换陀螺仪功能

    static public final String CALLBACK_ON_SCREEN_ORIENTATION_CHANGE = "gala_base_on_screen_orientation_change"; //屏幕方向变化
    static public final String CALLBACK_DISPLAY_SIZE_CHANGED = "gala_base_display_size_changed"; //屏幕尺寸变化
    /**
     * The copy state callback is this value plus _state: gala_base_copy_file_2_path_state.
     */
    static public final String FUNCTION_COPY_FILE_2_PATH = "gala_base_copy_file_2_path"; //复制文件到指定路径
    static public final String CALLBACK_COPY_FILE_2_PATH_STATE = "gala_base_copy_file_2_path_state"; //复制文件状态
    /**
     * The signature callback does not reuse this value: it switches to the on_base_call_back_
     * prefix and drops get, giving on_base_call_back_signature_info.
     */
    static public final String FUNCTION_GET_SIGNATURE_INFO = "gala_base_get_signature_info"; //获取签名信息
    static public final String CALLBACK_GALA_GET_SIGNATURE_INFO = "on_base_call_back_signature_info"; //获取签名信息回调

    static public final String FUNCTION_SDK_SHOWCENTER = "gala_base_sdk_showcenter"; //打开中心界面相关
    static public final String FUNCTION_SDK_SHARE = "gala_base_sdk_share"; //分享功能封装
    /**
     * Both share results are FUNCTION_SDK_SHARE (gala_base_sdk_share) with _success or _fail
     * appended.
     */
    static public final String CALLBACK_SDK_SHARE_SUCCESS = "gala_base_sdk_share_success"; //分享成功
    static public final String CALLBACK_SDK_SHARE_FAIL = "gala_base_sdk_share_fail"; //分享失败

    static public final String FUNCTION_FETCH_TXT_FOR_FILE = "gala_base_fetch_txt_for_file";  // 读取文件内容
    static public final String FUNCTION_SET_NEW_WEB_VISIBILITY = "gala_base_set_new_web_visibility"; // 设置内置浏览器可见性
    /**
     * The patch results switch to the on_base_call_back_ prefix: gala_base_patch against
     * on_base_call_back_patch_success and on_base_call_back_patch_fail.
     */
    public static final String FUNCTION_GALA_PATCH = "gala_base_patch";          // 增量更新
    static public final String CALLBACK_PATCH_SUCCESS = "on_base_call_back_patch_success"; // 增量更新成功
    static public final String CALLBACK_PATCH_FAIL = "on_base_call_back_patch_fail"; // 增量更新失败

    public static final String FUNCTION_GET_VERSION_INFO_BY_PACKAGE_NAME = "gala_base_get_version_info_by_package_name"; //根据包名获取版本信息

    /**
     * These four field names are their values in upper case, unlike the other fields, whose names
     * start with FUNCTION_ or CALLBACK_.
     */
    public static final String ON_BASE_CALL_BACK_WEB_VIEW_OPEN = "on_base_call_back_web_view_open"; // 打开WebView
    public static final String ON_BASE_CALL_BACK_WEB_VIEW_CLOSE = "on_base_call_back_web_view_close"; // 关闭WebView
    public static final String ON_BASE_CALL_BACK_WEB_COMMUNITY_OPEN = "on_base_call_back_web_community_open"; // 打开网页社区
    public static final String ON_BASE_CALL_BACK_WEB_COMMUNITY_CLOSE = "on_base_call_back_web_community_close"; // 关闭网页社区

    static public final String FUNCTION_GET_ATTRIBUTION_DATA = "gala_base_get_attribution_data";  // 获取归因数据
    public static final String CALLBACK_REWARD_VIDEO_EVENT = "gala_base_reward_video_event"; // 广告回调

    /**
     * The value contains device_ although the field name does not, and
     * CALLBACK_GET_PUSH_TOKEN_SUCCESS (gala_base_get_push_token_success) lacks device_, so it is
     * not this value plus a suffix.
     */
    public static final String FUNCTION_SDK_GET_PUSH = "gala_base_get_device_push_token"; //取推送唯一标识
    public static final String CALLBACK_GET_PUSH_TOKEN_SUCCESS = "gala_base_get_push_token_success"; //获取推送标识成功后的回调

    public static final String FUNCTION_SDK_GET_INSTALLED_APP = "gala_base_get_installed_app"; //取手机当前安装的所有应用
    public static final String FUNCTION_SDK_PLAY_AD_VIDEO = "gala_base_play_ad_video"; // 播放广告视频
    public static final String FUNCTION_BIND_SOCKET = "gala_base_bind_socket"; //绑定socket
    /**
     * Each calendar request gala_base_X has a callback on_base_call_back_sdk_X that adds sdk_,
     * e.g. gala_base_add_calendar_event and on_base_call_back_sdk_add_calendar_event; add, delete
     * and clear all follow this.
     */
    public static final String FUNCTION_ADD_CALENDAR_EVENT = "gala_base_add_calendar_event";       // 添加日历事件
    public static final String CALLBACK_ADD_CALENDAR_EVENT = "on_base_call_back_sdk_add_calendar_event";  // 添加完成
    public static final String FUNCTION_DELETE_CALENDAR_EVENT = "gala_base_delete_calendar_event";   //删除日历事件
    public static final String CALLBACK_DELETE_CALENDAR_EVENT = "on_base_call_back_sdk_delete_calendar_event"; // 删除完成
    public static final String FUNCTION_CLEAR_CALENDAR_EVENTS = "gala_base_clear_calendar_events";       // 清理日历事件
    public static final String CALLBACK_CLEAR_CALENDAR_EVENTS = "on_base_call_back_sdk_clear_calendar_events";  // 清理完成

    public static final String CALLBACK_SDK_AUTHORIZATION_FAIL = "on_base_call_back_sdk_authorization_fail"; // 权限获取失败的回调
    public static final String CALLBACK_SDK_AUTHORIZATION_SUCCESS = "on_base_call_back_sdk_authorization_success"; // 已获取权限的回调

    /**
     * These three values keep an upper-case V and P in Video_Player, and Java string equality is
     * case-sensitive, so gala_base_call_video_player would not equal this key.
     */
    public static final String FUNCTION_CALL_VIDEO_PLAYER = "gala_base_call_Video_Player";         // 调用视频播放器
    public static final String FUNCTION_CALL_OPEN_VIDEO_PLAYER_V2 = "gala_base_call_open_Video_Player_V2";         // 调用视频播放初始化
    public static final String FUNCTION_CALL_CLOSE_VIDEO_PLAYER_V2 = "gala_base_call_close_Video_Player_V2";         // 调用视频播放关闭
    /**
     * Only a not-installed callback is declared for this check; its value,
     * gala_base_sdk_app_not_installed, does not extend this key.
     */
    public static final String FUNCTION_CHECK_IF_APP_INSTALLED = "gala_base_check_if_app_installed";  // 查询应用是否安装
    public static final String CALLBACK_SDK_APP_NOT_INSTALLED = "gala_base_sdk_app_not_installed";  // 应用未安装

    public static final String FUNCTION_FILE_INFORMATION = "gala_base_file_information";         // 获取文件信息
    public static final String FUNCTION_CALL_PHOTO_VIEWER = "gala_base_call_photo_viewer";     // 图片预览
    public static final String FUNCTION_REQUEST_RECORDING = "gala_base_request_recording";     // 请求录制权限
    /**
     * FUNCTION_START_RECORDING and CALLBACK_SDK_START_RECORDING differ only by sdk_:
     * gala_base_start_recording against gala_base_sdk_start_recording.
     */
    public static final String FUNCTION_START_RECORDING = "gala_base_start_recording";     // 开始录制
    public static final String FUNCTION_STOP_RECORDING = "gala_base_stop_recording";     // 停止录制
    public static final String CALLBACK_SDK_RECORDING_PERMITTED = "gala_base_sdk_recording_permitted";     // 允许录制
    public static final String CALLBACK_SDK_RECORDING_DISALLOWED = "gala_base_sdk_recording_disallowed";     // 拒绝录制
    public static final String CALLBACK_SDK_START_RECORDING = "gala_base_sdk_start_recording";     // 开始录制
    public static final String CALLBACK_SDK_RECORDING_SUCCESS = "gala_base_sdk_recording_success";     // 录制成功
    public static final String CALLBACK_SDK_RECORDING_FAIL = "gala_base_sdk_recording_fail";     // 录制失败

    public static final String FUNCTION_GET_SYSTEM_USAGE_INFO = "gala_base_get_system_usage_info";
    public static final String FUNCTION_GET_WIFI_FREQUENCY = "gala_base_get_wifi_frequency";    // 获取WIFI频率
    public static final String FUNCTION_GET_TRACKING_SDK_INFO = "gala_base_get_tracking_sdk_info";    // 获取追踪SDK信息
    public static final String FUNCTION_SDK_TRACE = "gala_base_sdk_trace";                        // 跟踪用户操作

    /**
     * CPU and device temperature are separate keys: gala_base_get_cpu_temperature here and
     * gala_base_get_device_temperature below.
     */
    public static final String FUNCTION_GET_CPU_TEMPERATURE = "gala_base_get_cpu_temperature"; // 获取CPU温度
    public static final String FUNCTION_GET_POWER_SAVE_MODE = "gala_base_get_power_save_mode"; // 获取是否开启省电模式
    public static final String FUNCTION_GET_BATTERY_LEVEL = "gala_base_get_battery_level"; // 获取电量
    public static final String FUNCTION_GET_BLUETOOTH_STATE = "gala_base_get_bluetooth_state"; // 获取蓝牙状态
    public static final String FUNCTION_GET_COUNTRY_CODE = "gala_base_get_country_code"; // 获取国家码

    public static final String FUNCTION_GET_DEVICE_INFO = "gala_base_get_device_info";  // 获取设备信息

    public static final String FUNCTION_GET_DEVICE_TEMPERATURE = "gala_base_get_device_temperature";

    public static final String FUNCTION_NETWORK_MTR_TEST = "gala_base_network_mtr_test";    // 执行mtr测试
    public static final String FUNCTION_GET_NETWORK_INFO = "gala_base_get_network_info";    // 获取网络信息
    public static final String FUNCTION_GET_NETWORK_OPERATOR = "gala_base_get_network_operator";    // 获取网络运营商

    /**
     * Monitoring start and stop use gala_base_ values, while the state and diagnose events after
     * them use on_base_call_back_.
     */
    public static final String FUNCTION_START_NETWORK_MONITORING = "gala_base_start_network_monitoring";    // 开始执行网络监测
    public static final String FUNCTION_STOP_NETWORK_MONITORING = "gala_base_stop_network_monitoring";    // 结束执行网络监测
    public static final String CALLBACK_NETWORK_STATE_CHANGE = "on_base_call_back_network_state_change";    // 网络状态监测返回
    public static final String CALLBACK_NETWORK_DIAGNOSE_STEP_START = "on_base_call_back_network_diagnose_step_start";    // 网络诊断开始某一步骤
    public static final String CALLBACK_NETWORK_DIAGNOSE_STEP_END = "on_base_call_back_network_diagnose_step_end";    // 网络诊断完成某一步骤
    public static final String CALLBACK_UPLOAD_OSS_RESULT = "on_base_call_back_upload_oss_result";    // 上传OSS结果
    public static final String CALLBACK_DEVICE_LOG_OSS_EXTRA = "gala_base_device_log_oss_extra"; // 添加获取device_log扩展信息

    public static final String FUNCTION_GET_LOCATION_INFO = "gala_base_get_location_info";  // 获取定位信息
    public static final String CALLBACK_GET_LOCATION_INFO = "on_base_call_back_sdk_get_location_info";  // 获取定位信息回调

    public static final String FUNCTION_PING = "gala_base_ping"; // ping指令
    /**
     * The batch result on_base_call_back_batch_ping_result ends with ping_result just as this one
     * does, so an endsWith test on ping_result would match both.
     */
    public static final String CALLBACK_PING_RESULT = "on_base_call_back_ping_result"; //ping结果

    public static final String FUNCTION_BATCH_PING = "gala_base_batch_ping"; // ping批量指令
    public static final String CALLBACK_BATCH_PING_RESULT = "on_base_call_back_batch_ping_result"; //ping批量结果

    public static final String FUNCTION_DELETE_DIRECTORY_OR_FILE = "gala_base_delete_directory_or_file";  // 删除文件或文件夹

    public static final String CALLBACK_AUDIO_FOCUS_CHANGE = "on_base_call_back_audio_focus_change";  // 音频焦点变化

    /**
     * This event keeps the gala_base_sdk_ prefix rather than on_base_call_back_, and is not the
     * FUNCTION_CHANGEGYROSCOPE value plus a suffix.
     */
    public static final String CALLBACK_SDK_GYROSCOPE_CHANGE = "gala_base_sdk_gyroscope_change";

    public static final String FUNCTION_SDK_PARAMETER_FOR_ADS = "gala_base_sdk_parameter_for_ads";  // 获取广告所需参数

    static public final String FUNCTION_CALL_PLATFORM_MODULE_PRELOAD = "gala_base_call_platform_module_preload";  // 平台模块预加载

    /**
     * The upload results end in _succ and _fail, not the _success used elsewhere, and start with
     * gala_base_on_ rather than extending gala_base_call_upload_file.
     */
    static public final String FUNCTION_CALL_UPLOAD_FILE = "gala_base_call_upload_file";
    public static final String CALLBACK_ON_UPLOAD_FILE_SUCC = "gala_base_on_upload_file_succ";
    public static final String CALLBACK_ON_UPLOAD_FILE_FAIL = "gala_base_on_upload_file_fail";
    /**
     * This value includes sdk_, unlike gala_base_call_upload_file above.
     */
    public static final String FUNCTION_UPLOAD_ANY_FILE = "gala_base_sdk_upload_any_file"; // 上传任意文件

    /**
     * Its value extends the FUNCTION_SDK_LOG value gala_base_sdk_log by _ta.
     */
    public static final String FUNCTION_SDK_LOG_TA = "gala_base_sdk_log_ta";  // 日志

    public static final String FUNCTION_QUICK_AUTH_LOGIN = "gala_base_quick_auth_login"; // 快速授权登录

    public static final String FUNCTION_UPDATENOTIFICATION = "gala_base_update_notification"; //更新通知
    public static final String CALLBACK_MUSICPLAYERSTATE = "gala_base_music_player_state";  // 播放器状态

    /**
     * Both lookups share the gala_base_find_file_by_ start and differ only in the final md5 or
     * url_length.
     */
    public static final String FUNCTION_FIND_FILE_BY_MD5 = "gala_base_find_file_by_md5"; // 本地文件MD5比较
    public static final String FUNCTION_FIND_FILE_BY_URL_LENGTH = "gala_base_find_file_by_url_length"; // 本地文件大小比较

    public static final String CALLBACK_DOUYIN_GBSDK_ON_RECEIVE_REQUEST_BIND = "gala_base_douyin_gbsdk_on_receive_request_bind"; // 处理抖音Open SDK的引导授权调起
    public static final String CALLBACK_DOUYIN_GBSDK_ON_GET_BIND_RESULT = "gala_base_douyin_gbsdk_on_get_bind_result"; // 获取引导授权结果
    public static final String CALLBACK_DOUYIN_GBSDK_ON_SHARE_SUCCESS = "gala_base_douyin_gbsdk_on_share_success"; // 分享成功
    public static final String CALLBACK_DOUYIN_GBSDK_ON_SHARE_FAIL = "gala_base_douyin_gbsdk_on_share_fail"; // 分享失败
    public static final String CALLBACK_DOUYIN_GBSDK_ON_AUTH_EXPIRED = "gala_base_douyin_gbsdk_on_auth_expired"; // 授权凭证过期
    public static final String CALLBACK_DOUYIN_GBSDK_GET_DOUYINAUTH = "gala_base_douyin_gbsdk_get_douyin_auth"; // 获取抖音授权结果
    /**
     * The values say auth_code_success and auth_code_fail, though the field names leave out CODE.
     */
    public static final String CALLBACK_DOUYIN_GBSDK_AUTH_SUCCESS = "gala_base_douyin_gbsdk_auth_code_success"; // 抖音授权成功
    public static final String CALLBACK_DOUYIN_GBSDK_AUTH_FAIL = "gala_base_douyin_gbsdk_auth_code_fail"; // 抖音授权失败
}
