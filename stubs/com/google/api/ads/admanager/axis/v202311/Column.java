// Stand-in for the Ad Manager library's Column (v202311 is not served): the Ad Exchange columns ad_manager.clj asks for.
package com.google.api.ads.admanager.axis.v202311;

public enum Column {
  AD_EXCHANGE_TOTAL_REQUESTS,
  AD_EXCHANGE_RESPONSES_SERVED,
  AD_EXCHANGE_LINE_ITEM_LEVEL_IMPRESSIONS,
  AD_EXCHANGE_LINE_ITEM_LEVEL_CLICKS,
  AD_EXCHANGE_LINE_ITEM_LEVEL_REVENUE
}
