// Stand-in for the Ad Manager library's ExportFormat (v202311 is not served).
package com.google.api.ads.admanager.axis.v202311;

public enum ExportFormat { CSV_DUMP }
