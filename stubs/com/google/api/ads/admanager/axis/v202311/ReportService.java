// Stand-in for the Ad Manager report service (v202311 is not served): runs a report job over the
// local data file of network rows named by "api.admanager.standInRowsFile" in ads.properties, a CSV
// whose header names the dimensions and columns and whose dates are yyyy-MM-dd.
package com.google.api.ads.admanager.axis.v202311;

import com.google.api.ads.admanager.lib.client.AdManagerSession;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ReportService implements ReportServiceInterface {
  private static final AtomicLong NEXT_ID = new AtomicLong(1);
  private static final Map<Long, ReportJob> JOBS = new ConcurrentHashMap<>();

  private final String rowsFile;

  public ReportService(AdManagerSession session) {
    this.rowsFile = session.getProperty("api.admanager.standInRowsFile");
  }

  @Override
  public ReportJob runReportJob(ReportJob reportJob) {
    reportJob.setId(NEXT_ID.getAndIncrement());
    JOBS.put(reportJob.getId(), reportJob);
    return reportJob;
  }

  public boolean hasJob(long id) {
    return JOBS.containsKey(id);
  }

  /** The job's report: a header row, then the data rows of the query's date range. */
  public List<List<String>> report(long id) throws IOException {
    ReportQuery query = JOBS.get(id).getReportQuery();
    List<String> fields = new ArrayList<>();
    for (Dimension d : query.getDimensions()) {
      fields.add("Dimension." + d);
      if (d == Dimension.AD_UNIT_ID) {
        fields.add("Dimension.AD_UNIT_NAME");
      }
    }
    for (Column c : query.getColumns()) {
      fields.add("Column." + c);
    }
    List<String> lines = Files.readAllLines(Paths.get(rowsFile));
    List<String> header = Arrays.asList(lines.get(0).split(",", -1));
    String day = LocalDate.now().minusDays(1).toString();
    List<List<String>> report = new ArrayList<>();
    report.add(fields);
    for (String line : lines.subList(1, lines.size())) {
      List<String> cells = Arrays.asList(line.split(",", -1));
      if (line.isBlank() || !day.equals(cells.get(header.indexOf("DATE")))) {
        continue;
      }
      List<String> row = new ArrayList<>();
      for (String field : fields) {
        row.add(cells.get(header.indexOf(field.substring(field.indexOf('.') + 1))));
      }
      report.add(row);
    }
    return report;
  }
}
