// Stand-in for the Ad Manager library's Dimension (v202311 is not served): the dimensions ad_manager.clj asks for.
package com.google.api.ads.admanager.axis.v202311;

public enum Dimension { DATE, COUNTRY_CODE, AD_UNIT_ID }
