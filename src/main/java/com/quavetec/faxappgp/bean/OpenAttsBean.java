/*
 * Three server settings carried as text. A caller must parse faxFreeDays or faxShareAwardDays
 * before counting with them, and each one is null when the answer leaves it out.
 */
package com.quavetec.faxappgp.bean;

/**
 * Public settings from getOpenSysParam.
 */
public class OpenAttsBean {
    private String faxFreeDays;
    private String faxShareAwardDays;
    private String discountPackage;

    public String getFaxFreeDays() {
        return faxFreeDays;
    }

    public void setFaxFreeDays(String faxFreeDays) {
        this.faxFreeDays = faxFreeDays;
    }

    public String getFaxShareAwardDays() {
        return faxShareAwardDays;
    }

    public void setFaxShareAwardDays(String faxShareAwardDays) {
        this.faxShareAwardDays = faxShareAwardDays;
    }

    public String getDiscountPackage() {
        return discountPackage;
    }

    public void setDiscountPackage(String discountPackage) {
        this.discountPackage = discountPackage;
    }
}
