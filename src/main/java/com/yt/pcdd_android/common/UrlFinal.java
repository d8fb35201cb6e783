/*
 * Holds the server addresses the app uses, plus one helper that adds the shared query parameters
 * to any address. Each constant is built once, when the class is first loaded, by joining a base
 * host with a fixed path, so whichever base is chosen at that moment stays for the life of the
 * process. The base comes from the pcdd.host system property when it is set, or else from a
 * built-in default. Most constants choose between the main and test bases through isDebug, while a
 * few use a default host of their own. Some names share one address: AKEYREG_URL and REGISTER_URL
 * join the same base and path. getPublicParamUrl takes any of these strings, or any other, and
 * returns it with the parameters appended.
 */
package com.yt.pcdd_android.common;

import android.text.TextUtils;

/**
 * AppUrl
 * 
 * @ClassName: UrlFinal
 */
public class UrlFinal {
    /**
     * Read only while the class initializes: every switched constant below copies the base it
     * selects at that moment, so setting this field later at run time changes none of them. It
     * must stay above the constants because Java runs static initializers in textual order; with
     * false, every switched constant uses HOST_URL.
     */
    public static boolean isDebug = false;
    public static final String HOST_URL = System.getProperty("pcdd.host", "https://main.portal.example/");
    /**
     * Reads the same pcdd.host property as HOST_URL, so when that property is set both bases hold
     * the same value and isDebug no longer changes which server is used; only the two defaults
     * differ.
     */
    public static final String TEST_HOST_URL = System.getProperty("pcdd.host", "https://test.portal.example/");

    /**
     * Does not go through isDebug: it uses pcdd.host when that is set, and otherwise its own
     * default host, so it keeps that host even when isDebug is true. HTML_XY28Rule further down is
     * built the same way with a different default.
     */
    public static final String AliPay_GetGoodsInfo = System.getProperty("pcdd.host", "https://pay.portal.example/") + "WebService/AliPay/AliPay_GetGoodsInfo.ashx";

    // app版本检测
    public static final String VERSIONCHECK_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/base/versionCheck.ashx";

    // 一键注册
    public static final String AKEYREG_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/base/USER_REG.ashx";

    // 登陆
    public static final String LOGIN_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/base/LoginPlus.ashx";

    // 自动登陆
    public static final String AUTO_LOGIN_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/base/autologinplus.ashx";

    // 注册
    public static final String REGISTER_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/base/USER_REG.ashx";

    // 获得蛋蛋信息：用户蛋数，晒网数，推荐信息
    public static final String GETEGGSINFO_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/account/getEggsInfo.ashx";

    // 获得全部报表
    public static final String GETALLREPORT_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getAllReport.ashx";

    // 获取近期期次id，状态，中奖号等
    public static final String GETVOLUMELIST_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getVolumeList.ashx";

    // 获取历史期次信息
    public static final String GETVOLUMEINFO_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getVolumeInfo.ashx";

    // 手动投入
    public static final String INCESTBYMANUAL_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/28insert.ashx";

    // 获取方案
    public static final String GETMODES_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getModes.ashx";

    // 获取最后的一次投注方案
    public static final String GETLASTINVESTMODE_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getLastInvestMode.ashx";

    // 刷新赔率
    public static final String REFRESHADDO_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/refreshOdds.ashx";

    // 获得投注信息
    public static final String GETINVESTINFO_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getInvestInfo.ashx";

    // 获得具体号码报表
    public static final String GETNUMREPORT_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getNumReport.ashx";

    // 获得每日投注报表
    public static final String GETDAYREPORT_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getDayReport.ashx";

    // 更新模式设置
    public static final String UPDATEMODE_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/updateMode.ashx";

    // 模式删除
    public static final String DELETEMODE_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/deleteMode.ashx";

    // 创建新的模式
    public static final String CREATEMODE_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/createMode.ashx";

    // 领取免费蛋
    public static final String GETFREEEGGS_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getFreeEggs.ashx";

    // 存账户
    public static final String INCASHBOX_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/account/inCashbox.ashx";

    // 取账号
    public static final String OUTCASHBOX_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/account/outCashbox.ashx";

    // 自动投注设置
    public static final String AUTO28STATUS_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/Auto28.ashx";

    // 自动投注设置获取
    public static final String GETAUTORULE_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/getAutoRule.ashx";

    // 启动自动投注
    public static final String STARTAUTOPLAY_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/startAutoPlay.ashx";

    // 停止自动投注
    public static final String STOPAUTOPLAY_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/play/stopAutoPlay.ashx";

    // 夺宝景品列表
    public static final String BAOLIST_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/duobao/baolist.ashx";

    // 夺宝已夺人数
    public static final String BAOBUYEDLIST_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/duobao/baoBuyedList.ashx";

    // 夺宝详情
    public static final String BAOBUYEDDETAIL_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/duobao/baoBuyedDetail.ashx";

    // 最大可购买
    public static final String BAOMAXBUYNUM_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/duobao/baoGetMaxCount.ashx";

    // 夺宝购买
    public static final String BAOJOIN_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/duobao/baoJoin.ashx";

    // 在url后追加公共参数(t, v, userid, token)，url为空时返回空串
    public static String getPublicParamUrl(String url, String versionName, String userid, String token) {
        // Result for a null or empty url; TextUtils.isEmpty treats both alike, so neither throws
        // and the caller gets "" rather than a bare parameter string.
        String purl = "";
        if (!TextUtils.isEmpty(url)) {
            // The client type t is always 2. The other three values are joined by plain string
            // concatenation, so a null versionName, userid or token appears in the result as the
            // text "null".
            purl = "t=" + 2 + "&v=" + versionName + "&userid=" + userid + "&token=" + token;
            // Any '?' already present means the url has a query string, so the parameters are
            // joined with '&'. Example: "x/getModes.ashx?id=3" with version 1.0, userid 5 and
            // token ab becomes "x/getModes.ashx?id=3&t=2&v=1.0&userid=5&token=ab".
            if (url.indexOf("?") > -1) {
                purl = url + "&" + purl;
            } else {
                // No query string yet, so '?' starts one: "x/getModes.ashx" with the same values
                // becomes "x/getModes.ashx?t=2&v=1.0&userid=5&token=ab". The url is never checked
                // for an existing t, v, userid or token, so passing the output back in repeats all
                // four.
                purl = url + "?" + purl;
            }
        }
        return purl;
    }

    // 获取手机验证码
    public static final String GETMOBILECODE_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/base/getMobileCode.ashx";

    // 验证码校正
    public static final String VERIFYMOBILECODE_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/base/verifyMobileCode.ashx";

    // 绑定实名
    public static final String UPDATEREALNAME_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/base/updateRealName.ashx";

    // 未读信息数
    public static final String UNREADMSGCOUNT_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/account/UnreadMsgCount.ashx";

    // 获取广告信息接口 ADInfo(详情) --- ADList(试玩列表)
    public static final String ADINFO_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/TryAD/try_AD_ButtonInfo.ashx";
    /**
     * These ad entries follow isDebug like the ADInfo entry above. Each path keeps its letter case
     * exactly as written, since the whole string is the address that is requested.
     */
    public static final String AD_DOWNLOADINFO_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/TryAD/try_AD_ButtonRecord_new.ashx";
    public static final String LOGO_INFO_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/TryAD/andr_logo.ashx";
    public static final String ADLIST_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/TryAD/try_ADList.ashx";
    /**
     * Resolves to the same address as TryADIndex further down, because both join the same base and
     * path. Editing one of these two paths leaves the other unchanged.
     */
    public static final String ADListQuickly_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/TryAD/TryAD_List/TryAD_List_KS.aspx";
    public static final String WALLLIST_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/TryAD/app_walllist.ashx";
    // 分享文案
    public static final String ShareText_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/activity/201408cj_sharetext.ashx";

    // 公告列表
    public static final String Notice_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "webservice/base/appmsg_list.ashx";
    // 获取蛋数
    public static final String GetEggs_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/base/getyEggs.ashx";
    // 获取用户信息
    public static final String UserInfo_URL = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/account/usertype.ashx";
    // 绑定手机（密码不为空）
    public static final String UserInfo_CheckMobile = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/MyAccount/MyData/MyData_MobileBind.aspx";
    // qq登录的回调Url
    public static final String Qzon_callback = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/Task/mission_ajax.aspx";

    // 代理app_ad
    public static final String HTML_AD = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/home/app_ad.aspx";
    // 代理await_publish
    public static final String HTML_ADLIST = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/home/app_adlist_top.aspx";
    // app_hdzx_new
    public static final String HTML_HDZX = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/home/app_hdzx.aspx";
    // 公司logo
    public static final String HTML_LOGO = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/home/app_logo.aspx";

    // 高质量尚网app_pcsw
    public static final String HTML_PCSW = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/home/app_pcsw.aspx";
    // 手机app_mobsw
    public static final String HTML_MOBSW = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/TryAD/TryAD_List/TryAD_List.aspx";

    // 网站index
    public static final String HTML_INDEX = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/Index/Index.aspx";

    // 领奖中心:prize
    public static final String HTML_PRIZE = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/prize/index/prize_index.aspx";
    // 夺宝list
    public static final String HTML_DUOBAO = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/duobao/DB_Index.aspx";
    // 我的蛋
    public static final String HTML_MYEGGS = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/MyAccount/MyAccount_New.aspx";
    // 幸运28走势图
    public static final String HTML_XY28TREND = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/play/PG28Trend.aspx";
    // 赚蛋xinren
    public static final String HTML_NEWTASK = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/Task/Task_index.aspx";
    // 幸运28规则
    public static final String HTML_XY28Rule = System.getProperty("pcdd.host", "http://www.rules.example/") + "IndexMainStatic/pc28/gz.html";
    /**
     * A page address (.aspx) rather than a .ashx handler, and like the other HTML_ entries it
     * follows the isDebug base.
     */
    public static final String HTML_SHITU = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/ShiTu/ShiTu_Index_New.aspx";
    // 签到
    public static final String HTML_SIGNIN = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/activity/2014/201409/SignIn/201409SignIn.aspx";
    // 赚钱秘诀
    public static final String HTML_MoneyCheats = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/MoneySecret/MoneySecret.aspx";
    // 投注规则
    public static final String HTML_NRB = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/play/pgnrb.aspx";

    /**
     * Follows the isDebug base like the HTML_ entries around it; the path is appended with no
     * leading slash, matching the slash at the end of both bases.
     */
    public static final String HTML_DuiBa = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/prize/duiba/duiba.aspx";

    // 购买
    public static final String HTML_Buy = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/Buy/Buy.ashx";

    // 获取share的url
    public static final String ShareKey_Url = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/share/GetShareConfig_Android.ashx";
    // 获取用户手机号
    public static final String GetUserMobile_Url = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/account/getBindMobileNo.ashx";
    // 获取校验码
    public static final String GetCheckCode_Url = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/account/getPhoneCode.ashx";
    // 忘记密码
    public static final String HTML_ForgetPasword = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/MyAccount/MyData/MyData_Forget_Password.aspx";
    // 绑定手机
    public static final String HTML_BindMobile = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/MyAccount/MyData/MyData_BindMobile.aspx";
    // 积分墙
    public static final String HTML_OfferWall = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/TryAD/TryAD_List/TryAD_List_OfferWall.aspx";
    // 公告Url
    public static final String GetNotice_Url = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/gonggao/getGongGaoInfo.ashx";
    /**
     * Any constant here may be moved, but only to a place below HOST_URL and TEST_HOST_URL: Java
     * rejects a static initializer that reads, by simple name, a static field declared after it.
     */
    public static final String TryAdLimit = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/TryAD/try_AD_Limit.ashx";
    // 奖励消息
    public static final String tryADAwardMsg = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/TryAD/try_AD_AwardMsg.ashx";
    // 意见反馈图片上传
    public static final String UploadImg = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/UploadImg/UploadImg.ashx";
    // 拆信封首页
    public static final String TryADIndex = (isDebug ? TEST_HOST_URL : HOST_URL) + "page/TryAD/TryAD_List/TryAD_List_KS.aspx";

    // 锁屏画面list
    public static final String ScreenlockPictureList_Url = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/sp/sp_getpiclist.ashx";
    // 锁屏基本配置
    public static final String ScreenlockBaseInfo_Url = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/sp/sp_SingleScreen.ashx";
    // 锁屏发射权
    public static final String Screenlock_LaunchRight = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/sp/sp_awardmoney.ashx";
    // 锁屏金钱解锁
    public static final String sp_UnlockMoney = (isDebug ? TEST_HOST_URL : HOST_URL) + "WebService/sp/sp_UnlockMoney.ashx";


}
