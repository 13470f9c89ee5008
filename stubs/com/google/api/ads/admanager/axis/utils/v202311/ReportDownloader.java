// Stand-in for the Ad Manager library's ReportDownloader (v202311 is not served): writes the local
// report service's result as CSV, gzipped when asked, to a new temp file and gives its URL.
package com.google.api.ads.admanager.axis.utils.v202311;

import com.google.api.ads.admanager.axis.v202311.ReportDownloadOptions;
import com.google.api.ads.admanager.axis.v202311.ReportService;
import com.google.api.ads.admanager.axis.v202311.ReportServiceInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class ReportDownloader {
  private final ReportService service;
  private final long reportJobId;

  public ReportDownloader(ReportServiceInterface service, long reportJobId) {
    this.service = (ReportService) service;
    this.reportJobId = reportJobId;
  }

  /** The local service finishes a job when it runs it. */
  public boolean waitForReportReady() {
    return service.hasJob(reportJobId);
  }

  public URL getDownloadUrl(ReportDownloadOptions options) throws IOException {
    File file = File.createTempFile("report-" + reportJobId, ".csv");
    file.deleteOnExit();
    OutputStream out = new FileOutputStream(file);
    if (options.getUseGzipCompression()) {
      out = new GZIPOutputStream(out);
    }
    try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
      for (List<String> row : service.report(reportJobId)) {
        writer.write(String.join(",", row) + "\n");
      }
    }
    return file.toURI().toURL();
  }
}
