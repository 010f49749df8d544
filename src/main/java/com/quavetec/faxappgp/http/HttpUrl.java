/*
 * Holds the request addresses as public static, non-final strings. The three image-service entries
 * are full https addresses and are used as given. The rest are paths that OkHttpBase's constructor
 * prefixes with Config.BASE_URL, because they don't contain "http". getAward ends in a slash, so
 * text appended later through addUrl becomes its last path segment.
 */
package com.quavetec.faxappgp.http;

/**
 * Description :  http请求相关url域名和地址
 */
public class HttpUrl {
    //获取阿里云的sts信息
    public static  String GET_STS_INFO = "https://gateway.service.example/invoice/images/getStsInfo";
    //阿里云上传图片
    public static  String ALI_YUN_UPLOAD = "https://images.service.example/images/aLiYunUpload";
    //阿里云删除图片
    public static  String ALI_YUN_DELETE = "https://images.service.example/images/aLiYunDelete";

    //根据设备号获取登陆token
    public static  String VISITOR_LOGIN = "/fax/user/visitorLogin";
    //获取用户信息
    public static String GET_USER_INFO ="/fax/user/getUserInfo";
    //更新用户信息
    public static String UPDATE_USER ="/fax/user/updateUser";
    //获取用户的收费和隐私条款
    public static String getOpenSysParam ="/fax/user/getOpenSysParam";
    //分享前检查分享
    public static String toShare ="/fax/share/toShare";
    //获取分享后的奖励
    public static String getAward ="/fax/share/getAward/";
    //从服务器获取传真列表
    public static String getFaxList ="/fax/fax/getFaxList";
    //根据id从服务器获取传真列表
    public static String GET_FAX_LIST ="/fax/fax/getBaseFaxByIds";
    //传真发送至服务器
    public static String SEND_FAX ="/fax/fax/sendFax";
    //传真更新
    public static String UPDATE_FAX ="/fax/fax/update";

    /**
     * Same path as UPDATE_FAX, so either name reaches the same endpoint.
     */
    public static String updateFax ="/fax/fax/update";

    //订阅时查看是否支付成功
    public static String CHECK_PAYMENT_RESULT ="/fax/sub/checkPaymentResult";





}
