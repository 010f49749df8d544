package com.quavetec.faxappgp.util;

public class Config {
    /**
     * The fax service that the relative HttpUrl paths go to; the system property fax.base.url
     * points it at another server, such as the stand-in on this machine.
     */
    public static String BASE_URL = System.getProperty("fax.base.url", "https://api.service.example");
}
