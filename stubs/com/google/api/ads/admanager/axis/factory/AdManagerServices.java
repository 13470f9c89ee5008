// Stand-in for the Ad Manager library's AdManagerServices (v202311 is not served): hands out the
// local report service.
package com.google.api.ads.admanager.axis.factory;

import com.google.api.ads.admanager.axis.v202311.ReportService;
import com.google.api.ads.admanager.lib.client.AdManagerSession;

public class AdManagerServices {
  public <T> T get(AdManagerSession session, Class<T> type) {
    return type.cast(new ReportService(session));
  }
}
