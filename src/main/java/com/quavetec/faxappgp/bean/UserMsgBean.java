/*
 * Plain holder filled by Gson, which maps each JSON key to the field of the same name, so renaming
 * a field loses that value. Numbers, times and flags all arrive as strings, and any of them is
 * null when the server leaves it out. Callers must therefore parse them, or compare them with
 * equals, rather than use them as numbers or booleans.
 */
package com.quavetec.faxappgp.bean;

/**
 * The user as the server sends it (data of visitorLogin and getUserInfo); every value is text.
 */
public class UserMsgBean {
    private String id;
    /**
     * The session token handed out at login; this class does nothing to refresh it.
     */
    private String token;
    /**
     * version is text as well, so comparing versions needs more than string order.
     */
    private String version;
    private String account;
    private String userName;
    private String telPhone;
    private String email;
    /**
     * A flag held as text, like isPush and isEmail. Read it with equals against the server's
     * value, since a null or some other text is not a boolean.
     */
    private String isBlackUser;
    /**
     * subscriptionType and receiveSubType are codes held as text; this class attaches no meaning
     * to their values.
     */
    private String subscriptionType;
    /**
     * Prices are text, so any formatting or arithmetic needs a parse, and a failed parse must be
     * handled.
     */
    private String subscriptionPrice;
    /**
     * End and start times come as text in whatever form the server uses; nothing here converts
     * them.
     */
    private String subscriptionEndTime;
    private String receiveSubType;
    private String receiveSubPrice;
    private String receiveFaxNumber;
    private String awardStartTime;
    /**
     * awardCount is a count in text form; parse it before comparing.
     */
    private String awardCount;
    /**
     * isCanJoinActivity is also a text flag, to be tested with equals.
     */
    private String isCanJoinActivity;
    private String pushEmail;
    private String isPush;
    private String isEmail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIsBlackUser() {
        return isBlackUser;
    }

    public void setIsBlackUser(String isBlackUser) {
        this.isBlackUser = isBlackUser;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public String getSubscriptionEndTime() {
        return subscriptionEndTime;
    }

    public void setSubscriptionEndTime(String subscriptionEndTime) {
        this.subscriptionEndTime = subscriptionEndTime;
    }

    public String getReceiveSubType() {
        return receiveSubType;
    }

    public void setReceiveSubType(String receiveSubType) {
        this.receiveSubType = receiveSubType;
    }

    public String getReceiveSubPrice() {
        return receiveSubPrice;
    }

    public void setReceiveSubPrice(String receiveSubPrice) {
        this.receiveSubPrice = receiveSubPrice;
    }

    public String getReceiveFaxNumber() {
        return receiveFaxNumber;
    }

    public void setReceiveFaxNumber(String receiveFaxNumber) {
        this.receiveFaxNumber = receiveFaxNumber;
    }

    public String getAwardStartTime() {
        return awardStartTime;
    }

    public void setAwardStartTime(String awardStartTime) {
        this.awardStartTime = awardStartTime;
    }

    public String getAwardCount() {
        return awardCount;
    }

    public void setAwardCount(String awardCount) {
        this.awardCount = awardCount;
    }

    public String getIsCanJoinActivity() {
        return isCanJoinActivity;
    }

    public void setIsCanJoinActivity(String isCanJoinActivity) {
        this.isCanJoinActivity = isCanJoinActivity;
    }

    public String getPushEmail() {
        return pushEmail;
    }

    public void setPushEmail(String pushEmail) {
        this.pushEmail = pushEmail;
    }

    public String getIsPush() {
        return isPush;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public String getIsEmail() {
        return isEmail;
    }

    public void setIsEmail(String isEmail) {
        this.isEmail = isEmail;
    }
}
