// Stand-in for the Ad Manager library's ReportDownloadOptions (v202311 is not served).
package com.google.api.ads.admanager.axis.v202311;

public class ReportDownloadOptions {
  private ExportFormat exportFormat;
  private boolean useGzipCompression;

  public void setExportFormat(ExportFormat exportFormat) { this.exportFormat = exportFormat; }
  public boolean getUseGzipCompression() { return useGzipCompression; }
  public void setUseGzipCompression(boolean useGzipCompression) { this.useGzipCompression = useGzipCompression; }
}
