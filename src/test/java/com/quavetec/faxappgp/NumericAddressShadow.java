package com.quavetec.faxappgp;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, InetAddresses.isNumericAddress also says yes to host names that resolve, such
 * as "localhost", which makes the OSS SDK take the stand-in's endpoint for an address. This tells
 * addresses from names by their form, as the platform does.
 */
@Implements(InetAddresses.class)
public class NumericAddressShadow {
    @Implementation
    public static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
