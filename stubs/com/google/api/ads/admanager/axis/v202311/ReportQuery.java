// Stand-in for the Ad Manager library's ReportQuery (v202311 is not served).
package com.google.api.ads.admanager.axis.v202311;

public class ReportQuery {
  private Dimension[] dimensions;
  private Column[] columns;
  private DateRangeType dateRangeType;

  public Dimension[] getDimensions() { return dimensions; }
  public void setDimensions(Dimension[] dimensions) { this.dimensions = dimensions; }
  public Column[] getColumns() { return columns; }
  public void setColumns(Column[] columns) { this.columns = columns; }
  /**
   * Unlike the library class, this stub has no getter for the date range, so the value set here is
   * never read.
   */
  public void setDateRangeType(DateRangeType dateRangeType) { this.dateRangeType = dateRangeType; }
}
