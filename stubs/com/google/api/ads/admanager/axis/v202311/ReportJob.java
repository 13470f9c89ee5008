// Stand-in for the Ad Manager library's ReportJob (v202311 is not served).
package com.google.api.ads.admanager.axis.v202311;

public class ReportJob {
  private Long id;
  private ReportQuery reportQuery;

  public Long getId() { return id; }
  public void setId(Long id) { this.id = id; }
  public ReportQuery getReportQuery() { return reportQuery; }
  public void setReportQuery(ReportQuery reportQuery) { this.reportQuery = reportQuery; }
}
