/*
 * Request codes sent with each HTTP call, so the server and response handlers can tell interfaces
 * apart. Values are four-digit strings grouped by feature, with user account calls first and card
 * operations after.
 */
package com.dalsavel.tsm.pds.citybus.utils;

/**
 * http请求的请求码，接口之间用不同的请求码区分。
 *
 */
public class ReqCode {

     //用户类
     public static final String REQCODE_LOGIN="1001";//登陆
     /**
      * Codes are Strings, so compare them with equals, not ==.
      */
     public static final String REQCODE_REGISTER="1002";//注册
     public static final String REQCODE_REP="1003";//重置密码
    public static final String REQCODE_CHANGEPW="1004";//重置新密码

     public static final String REQCODE_SMS="1003";//获取短信验证码

     public static final String REQCODE_CHARGE="1005";//充值
     public static final String REQCODE_BUDENG="1006";//充值补登

    public static final String REQCODE_GTBL="1028";//挂失补办

     public static final String REQCODE_TKSJ="1007";//退卡失败
    public static final String REQCO_BKCX="2008";//补卡查询

     public static final String REQCODE_KYYZ="1010";//开卡用卡校验
     public static final String REQCODE_KPXXYZ="1011";//开卡信息接口校验
     public static final String REQCODE_XGYXQ="1012";//修改证件时间有效期

    public static final String REQCODE_XGDLMM="1023";//修改登陆密码

    public static final String REQCODE_YJFK="1024";//意见反馈，第三方登录

     //卡类

    public static final String REQCODE_TCDL="1025";//退出登录
    public static final String REQCODE_QQTK="1026";//QQ登录退卡信息上传
    public static final String REQCODE_BHRC="1029";//白名单恢复补办
    public static final String REQCODE_ADVANCE="1027";//挂失补办预下单

    public static final String REQCODE_NEWS="1034";//系统消息通知
     /**
      * The 2xxx codes from 2001 to 2008 cover card balance, records, refunds and replacement
      * queries.
      */
     public static final String REQCODE_CDAF="2001";//查询账户余额 ,查询卡余额
     public static final String REQCODE_CDRL="2002";//卡记录接口
     public static final String REQCODE_RTLF="2003";//查询退卡手续费
     public static final String REQCODE_CRAV="2004";//检查可退金额

     public static final String REQCODE_CRRC="2005";//线下退卡接口 退卡逻辑

     public static final String REQCODE_RLRC="2006";//上传退卡异常信息

    public static final String REQCODE_CARC="2007";//记录开卡充值


}
