;; Fetches the previous day's AdMob network report and stores its rows as stats, packaged as a
;; Quartz job that Integrant builds. When the job fires, run checks whether admob stats for
;; yesterday are already stored and stops if so. Otherwise get-report builds an AdMob client and
;; requests one day of data for the given dimensions and metrics. It parses the streamed JSON
;; entries and flattens each row entry into a map. run then inserts only the maps whose ad unit id
;; is accepted by position/source-ids.
(ns kit.myapp.scheduler.admob
  (:require [clojure.java.io :as io]
            [kit.myapp.util :as util]
            [clojure.string :as str]
            [integrant.core :as ig]
            [kit.myapp.db.position :as position]
            [kit.myapp.db.stat :as stat]
            [java-time.api :as jt])
  (:import (org.quartz Job)
           (com.google.api.client.json JsonObjectParser)
           (com.google.api.services.admob.v1 AdMob)
           (com.google.api.services.admob.v1.model Date DateRange GenerateNetworkReportRequest GenerateNetworkReportResponse NetworkReportSpec)
           (java.nio.charset StandardCharsets)
           (com.google.common.collect ImmutableSet ImmutableList)
           (com.google.api.services.admob.v1 AdMob$Builder)
           (com.google.api.client.extensions.jetty.auth.oauth2 LocalServerReceiver)
           (java.time Clock ZoneId)
           (com.google.api.client.googleapis.util Utils)
           (com.google.api.client.googleapis.auth.oauth2 GoogleAuthorizationCodeFlow$Builder GoogleClientSecrets GoogleCredential)
           (com.google.api.client.extensions.java6.auth.oauth2 AuthorizationCodeInstalledApp)
           (com.google.api.client.util.store FileDataStoreFactory DataStoreFactory)
           (java.nio.file Files Paths)))

(def admob-readonly
  (ImmutableSet/of
   "https://www.googleapis.com/auth/admob.readonly"))

;; Credentials from the interactive OAuth flow are persisted in this directory under the user's
;; home through FileDataStoreFactory.
(def data-store-dir
  (-> (System/getProperty "user.home")
      (java.io.File. ".store/admobapi")))

(defn flow []
  ;; The classpath resource's URI is turned into a file-system Path, so the secrets file must be
  ;; reachable as a plain file.
  (let [^java.nio.file.Path path (-> (io/resource "client_secret_desktop.json")
                                     .toURI
                                     Paths/get)
        reader (Files/newBufferedReader
                path
                StandardCharsets/UTF_8)
        client-secrets
        (GoogleClientSecrets/load
         (Utils/getDefaultJsonFactory)
         reader)
        ^GoogleAuthorizationCodeFlow$Builder
        builder
        (GoogleAuthorizationCodeFlow$Builder.
         (Utils/getDefaultTransport)
         (Utils/getDefaultJsonFactory)
         client-secrets
         admob-readonly)]
    (-> builder
        (.setDataStoreFactory
         (FileDataStoreFactory.
          data-store-dir))
        .build)))

;; LocalServerReceiver starts a local HTTP listener to receive the OAuth redirect; authorize looks
;; up the stored credential for the id "user" and runs the browser flow only when none is stored.
(defn load-user-credentials []
  (-> (AuthorizationCodeInstalledApp.
       (flow)
       (LocalServerReceiver.))
      (.authorize "user")))

;; An IOException here means no application default credentials are configured; returning nil is
;; what lets authorize choose the interactive flow.
(defn load-app-default-credentials []
  (try
    (-> (GoogleCredential/getApplicationDefault)
        (.createScoped admob-readonly))
    (catch java.io.IOException e
      nil)))

(defn authorize []
  ;; falls back to the interactive OAuth flow when no application default credentials exist
  (if-let [credential (load-app-default-credentials)]
    credential
    (load-user-credentials)))

(def time-zone "America/Los_Angeles")
;; The clock is fixed to time-zone and handed to util/yesterday, so the report's date range depends
;; on that zone rather than the JVM default.
(defn clock [] (Clock/system (ZoneId/of time-zone)))

(defn dimensions []
  (ImmutableList/copyOf
   ["DATE"
    "APP"
    "AD_UNIT"
    "COUNTRY"]))

(defn metrics []
  (ImmutableList/copyOf
   ["IMPRESSIONS"
    "AD_REQUESTS"
    "CLICKS"
    "IMPRESSION_RPM"
    "MATCHED_REQUESTS"]))

;; Start and end are the same day, so the range covers exactly one day.
(defn date-range-yesterday []
  (-> (DateRange.)
      (.setStartDate (util/yesterday (clock)))
      (.setEndDate (util/yesterday (clock)))))

(defn report-spec [^DateRange date-range time-zone
                   ^java.util.List dimensions
                   ^java.util.List metrics]
  (-> (NetworkReportSpec.)
      (.setDateRange date-range)
      (.setDimensions dimensions)
      (.setMetrics metrics)))

(defn get-network-report-request
  [^NetworkReportSpec report-spec]
  (-> (GenerateNetworkReportRequest.)
      (.setReportSpec report-spec)))

(defn network-report-request []
  (-> (report-spec (date-range-yesterday)
                   time-zone
                   (dimensions)
                   (metrics))
      get-network-report-request))

;; authorize runs on every call, so each get-report resolves credentials again.
(defn make-admob []
  (let [credential (authorize)]
    (-> (AdMob$Builder.
         (Utils/getDefaultTransport)
         (Utils/getDefaultJsonFactory)
         credential)
        (.setRootUrl (or (System/getenv "ADMOB_ROOT_URL") AdMob/DEFAULT_ROOT_URL))
        (.setApplicationName "test-app")
        .build)))

;; executeAsInputStream returns the raw response body, and parseAndClose closes it after parsing
;; into an array of GenerateNetworkReportResponse, built from the class of a one-element array.
(defn get-rows [admob account-name request]
  (let [response (-> admob
                     .accounts
                     .networkReport
                     (.generate account-name request)
                     .executeAsInputStream)
        ;; the response stream is a JSON array of report entries
        rows (-> (JsonObjectParser.
                  (Utils/getDefaultJsonFactory))
                 (.parseAndClose response StandardCharsets/UTF_8
                                 (class (make-array GenerateNetworkReportResponse 1))))]
    rows))

;; These paths follow the report JSON: row, then dimensionValues keyed by dimension name, then
;; displayLabel or value.
(defn dimension-label [row dimension]
  (get-in row ["row" "dimensionValues" dimension "displayLabel"]))

(defn dimension-value [row dimension]
  (get-in row ["row" "dimensionValues" dimension "value"]))

;; type selects the value field, for example "integer" gives "integerValue" and "double" gives
;; "doubleValue".
(defn metric-value [row metric type]
  (get-in row ["row" "metricValues" metric (str type "Value")]))

;; Entries without a "row" key, such as the report header and footer, are dropped. The result is
;; lazy, so the API call happens only when it is consumed.
(defn get-report []
  (for [row (get-rows (make-admob)
                      "accounts/pub-XXXXXXXXXXXXXXXX"
                      (network-report-request))

        :when (contains? row "row")]

    {:date          (dimension-value row "DATE")
     :request       (metric-value row "AD_REQUESTS" "integer")
     :app-id        (dimension-value row "APP")
     :ad-unit-name  (dimension-label row "AD_UNIT")
     :revenue       (metric-value row "IMPRESSION_RPM" "double")
     :impression    (metric-value row "IMPRESSIONS" "integer")
     :matched-request (metric-value row "MATCHED_REQUESTS" "integer")
     :country-code  (dimension-value row "COUNTRY")
     :app-name      (dimension-label row "APP")
     :source        "admob"
     :ad-unit-id    (dimension-value row "AD_UNIT")
     :click         (metric-value row "CLICKS" "integer")}))

;; Returns an eight-character yyyyMMdd string for the day before today in time-zone, the day the
;; report fetches.
(defn yesterday []
  (jt/format "yyyyMMdd" (jt/minus (jt/local-date (clock)) (jt/days 1))))

;; sids is called as a function on each ad unit id, and rows for which it returns a falsy value are
;; skipped.
(defn run []
  (let [sids (position/source-ids)]
    ;; If stats for this date and source already exist, nothing is fetched, so repeated triggers
    ;; don't insert duplicates.
    (when-not (stat/exists? (yesterday) "admob")
      ;; doall forces the lazy sequence; the Job discards run's result, so without it no insert
      ;; would ever execute.
      (doall
       (for [row (get-report)
             :when (sids (:ad-unit-id row))]
         (stat/insert row))))))

;; config is ignored; the component is a Job whose execute ignores its context and calls run.
(defmethod ig/init-key :scheduler/admob
  [_ config]
  (reify Job
    (execute [this job-context]
      (run))))
