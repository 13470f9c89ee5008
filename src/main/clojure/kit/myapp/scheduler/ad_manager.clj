;; Downloads the previous day's Ad Exchange report from Google Ad Manager and stores its rows as
;; stats with source "gam". The builders assemble a report query and job. `get-raw-report` runs the
;; job, waits for it, writes the gzipped CSV afresh to a temp file and parses it into maps. `run`
;; inserts only rows whose ad unit id is among the position source ids, and skips the whole run if
;; yesterday's "gam" stats already exist. Quartz starts this through the Integrant-built job.
(ns kit.myapp.scheduler.ad-manager
  (:require [clojure.java.io :as io]
            [clojure.data.csv :as csv]
            [squeezer.core :as sc]
            [java-time.api :as jt]
            [clojure.string :as str]
            [integrant.core :as ig]
            [kit.myapp.db.position :as position]
            [kit.myapp.db.stat :as stat])
  (:import (org.quartz Job)
           (com.google.api.ads.admanager.axis.utils.v202311 ReportDownloader)
           (com.google.api.ads.admanager.axis.factory AdManagerServices)
           (com.google.api.ads.admanager.lib.client AdManagerSession$Builder)
           (com.google.api.ads.common.lib.utils CsvFiles)
           (com.google.common.io Resources Files FileWriteMode)
           (java.io File)
           (com.google.api.ads.common.lib.auth OfflineCredentials$Builder OfflineCredentials$Api)
           (com.google.api.ads.admanager.axis.v202311 ReportServiceInterface ReportQuery Dimension Column DateRangeType ReportJob ExportFormat ReportDownloadOptions)))

(defn load-user-credentials
  []
  (-> (OfflineCredentials$Builder.)
      (.forApi OfflineCredentials$Api/AD_MANAGER)
      (.fromFile)
      (.withJsonKeyFilePath "resources/pix-ad.json")
      (.build)
      (.generateCredential)))

(defn session
  []
  (-> (AdManagerSession$Builder.)
      (.fromFile)
      (.withOAuth2Credential (load-user-credentials))
      (.build)))

(defn dimensions
  []
  (into-array Dimension 
              [Dimension/DATE
               Dimension/COUNTRY_CODE
               Dimension/AD_UNIT_ID]))

(defn columns
  []
  (into-array Column 
              [Column/AD_EXCHANGE_TOTAL_REQUESTS
               Column/AD_EXCHANGE_RESPONSES_SERVED
               Column/AD_EXCHANGE_LINE_ITEM_LEVEL_IMPRESSIONS
               Column/AD_EXCHANGE_LINE_ITEM_LEVEL_CLICKS
               Column/AD_EXCHANGE_LINE_ITEM_LEVEL_REVENUE]))

(defn report-query
  []
  (let [^ReportQuery q (ReportQuery.)]
    (.setDimensions q (dimensions))
    (.setColumns q (columns))
    (.setDateRangeType q DateRangeType/YESTERDAY)
    q))

(defn report-job
  [^ReportQuery query]
  (let [^ReportJob j (ReportJob.)]
    (.setReportQuery j query)
    j))

(defn report-service 
  []
  ;; Each call builds a new session, which reads the key file again, so `get-raw-report`
  ;; authenticates twice.
  (.get (AdManagerServices.) (session) ReportServiceInterface))

(defn report-download-options
  []
  (let [^ReportDownloadOptions o (ReportDownloadOptions.)]
    (.setExportFormat o ExportFormat/CSV_DUMP)
    (.setUseGzipCompression o true)
    o))

(defn down-url
  [down]
  (.getDownloadUrl down (report-download-options)))

;; The file is created once, when the namespace loads; each download replaces its contents.
(def f (File/createTempFile "gam-report" ".csv.gz"))

(defn run-job
  []
  (-> (report-service)
      (.runReportJob (report-job (report-query)))
      (.getId)))

(defn get-raw-report
  []  
  (let [job-id (run-job)       
        down (ReportDownloader. (report-service) job-id)]
    ;; If the wait returns false, nothing is downloaded or read, and there are no rows.
    (when (.waitForReportReady down)
      (.copyTo (Resources/asByteSource (down-url down))
               (Files/asByteSink 
                f
                (into-array FileWriteMode [])))
      ;; Values are matched to keys by column position. `zipmap` stops at the shorter of the two.
      (with-open [r (sc/reader-compr (str f))]
        (doall
         (for [row (csv/read-csv r)]
           (zipmap [:date :country-code :ad-unit-id :ad-unit-name
                    :request :matched-request :impression :click :revenue]
                   row)))))))

(defn get-report
  []
  ;; the CSV header row is mapped to nil
  (map (fn [x]
         ;; The header row's date cell holds the dimension name, so this comparison finds the
         ;; header. Data dates are changed from yyyy-MM-dd to yyyyMMdd.
         (when (not= (:date x) "Dimension.DATE")
           (assoc (update x :date
                          #(jt/format "yyyyMMdd" (jt/local-date "yyyy-MM-dd" %)))
                  :source "gam")))
       (get-raw-report)))

(defn yesterday
  []
  (jt/format "yyyyMMdd" (jt/minus (jt/local-date) (jt/days 1))))

(defn run
  []
  (let [sids (position/source-ids)]
    ;; This is the same day the query's YESTERDAY range covers, so a rerun on the same day inserts
    ;; nothing.
    (when-not (stat/exists? (yesterday) "gam")
      (for [row (get-report)
            :when (sids (:ad-unit-id row))]
        (stat/insert row)))))

(defmethod ig/init-key :scheduler/gam
  [_ config]
  (reify Job
    (execute
     [this job-context]
     ;; run is lazy; realize it so the rows are inserted
     (dorun (run)))))
