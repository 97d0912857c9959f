/*
 * Returns a market URI prefix; appending a package id forms a store details link.
 */
package com.talrara.sunrisesunset.android;

import com.talrara.sunrisesunset.core.SunriseSunset;

public class SunriseSunsetAndroid extends SunriseSunset{
	@Override
    protected String getMarketName() {
        return "market://details?id=";
    }
}
