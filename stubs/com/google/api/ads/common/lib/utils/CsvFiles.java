// Stand-in for the Google Ads library's CsvFiles (the Ad Manager library v202311 is not served);
// ad_manager.clj only imports it.
package com.google.api.ads.common.lib.utils;

public final class CsvFiles {
  private CsvFiles() {}
}
