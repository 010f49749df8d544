package com.quavetec.faxappgp.bean;

/**
 * The discount offer a new user gets once: when the offer window started and whether the compose
 * or sending screen has shown it already.
 */
public class SubscriptionOfferBean {
    private String isNewUser;
    private long loginTime;
    private boolean sendIsShow;

    public String getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isSendIsShow() {
        return sendIsShow;
    }

    public void setSendIsShow(boolean sendIsShow) {
        this.sendIsShow = sendIsShow;
    }
}
