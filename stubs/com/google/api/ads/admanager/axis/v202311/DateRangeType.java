// Stand-in for the Ad Manager library's DateRangeType (v202311 is not served).
package com.google.api.ads.admanager.axis.v202311;

public enum DateRangeType { YESTERDAY }
