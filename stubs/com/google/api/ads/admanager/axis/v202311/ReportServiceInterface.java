// Stand-in for the Ad Manager library's ReportServiceInterface (v202311 is not served).
package com.google.api.ads.admanager.axis.v202311;

public interface ReportServiceInterface {
  ReportJob runReportJob(ReportJob reportJob);
}
