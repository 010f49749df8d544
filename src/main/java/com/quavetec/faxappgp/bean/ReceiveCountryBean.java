/*
 * Plain holder for one purchasable area, filled by Gson from the server's answer.
 */
package com.quavetec.faxappgp.bean;

/**
 * One area a receive number can be bought in.
 */
public class ReceiveCountryBean {
    private String country;
    private String countryCode;
    /**
     * The area code is text, so leading zeros survive.
     */
    private String areaCode;
    private String city;
    private String state;
    /**
     * A boxed Boolean, so it is null when the server omits it. Unboxing that null into a boolean
     * throws, so test it with Boolean.TRUE.equals.
     */
    private Boolean tollFree;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Boolean getTollFree() {
        return tollFree;
    }

    public void setTollFree(Boolean tollFree) {
        this.tollFree = tollFree;
    }
}
