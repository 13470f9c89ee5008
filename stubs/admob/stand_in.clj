;; Stand-in for Google's AdMob API server (unreachable here): a local HTTP server with an OAuth
;; token endpoint for a service-account key it makes itself, and networkReport:generate, which
;; computes the report from a CSV data file of network rows (header DATE, AD_UNIT,
;; AD_UNIT_LABEL, COUNTRY and the metric names; any DIM and DIM_LABEL; dates yyyyMMdd).
;; Start: mvn -q compile clojure:run -Dmain.ns=admob.stand-in (port 8089, target/admob-rows.csv;
;; writes the key target/admob-key.json)
(ns admob.stand-in
  (:require [clojure.data.csv :as csv]
            [clojure.java.io :as io]
            [cheshire.core :as json]
            [ring.adapter.jetty :as jetty])
  (:import (java.security KeyPairGenerator Signature)
           (java.util Base64 UUID)
           (java.util.zip GZIPInputStream)))

(def key-pair (.generateKeyPair (doto (KeyPairGenerator/getInstance "RSA") (.initialize 2048))))

(def tokens (atom #{}))

(def double-metrics #{"IMPRESSION_RPM" "IMPRESSION_CTR" "MATCH_RATE" "SHOW_RATE"})

(defn write-key [key-file port]
  (spit key-file
        (json/encode
         {:type "service_account" :client_id "stand-in" :client_email "stand-in@localhost"
          :private_key_id "stand-in" :token_uri (str "http://localhost:" port "/token")
          :private_key (str "-----BEGIN PRIVATE KEY-----\n"
                            (.encodeToString (Base64/getEncoder) (.getEncoded (.getPrivate key-pair)))
                            "\n-----END PRIVATE KEY-----\n")})))

(defn body-string [req]
  (slurp (cond-> (:body req)
           (= "gzip" (get-in req [:headers "content-encoding"])) (GZIPInputStream.))))

(defn signed? [jwt]
  (let [[header payload signature] (.split ^String jwt "\\.")]
    (.verify (doto (Signature/getInstance "SHA256withRSA")
               (.initVerify (.getPublic key-pair))
               (.update (.getBytes (str header "." payload))))
             (.decode (Base64/getUrlDecoder) ^String signature))))

(defn token [req]
  (let [[_ jwt] (re-find #"assertion=([\w.-]+)" (body-string req))]
    (if (and jwt (signed? jwt))
      (let [t (str (UUID/randomUUID))]
        (swap! tokens conj t)
        {:status 200 :body {:access_token t :token_type "Bearer" :expires_in 3600}})
      {:status 400 :body {:error "invalid_grant"}})))

(defn day [{:strs [year month day]}]
  (format "%04d%02d%02d" year month day))

(defn report [rows-file req]
  (let [{{:strs [dateRange dimensions metrics]} "reportSpec"} (json/decode (body-string req))
        [header & rows] (csv/read-csv (slurp rows-file))
        rows (for [row rows
                   :let [row (zipmap header row)]
                   :when (<= (compare (day (dateRange "startDate")) (row "DATE")) 0
                             (compare (row "DATE") (day (dateRange "endDate"))))]
               {:row {:dimensionValues (into {} (for [d dimensions]
                                                  [d (cond-> {:value (row d)}
                                                       (row (str d "_LABEL"))
                                                       (assoc :displayLabel (row (str d "_LABEL"))))]))
                      :metricValues (into {} (for [m metrics]
                                               [m (if (double-metrics m)
                                                    {:doubleValue (Double/parseDouble (row m))}
                                                    {:integerValue (row m)})]))}})]
    {:status 200
     :body (concat [{:header {:dateRange dateRange}}] rows [{:footer {:matchingRowCount (str (count rows))}}])}))

(defn handler [rows-file]
  (fn [req]
    (let [response
          (cond
            (= "/token" (:uri req)) (token req)
            (not (@tokens (second (re-find #"^Bearer (.+)" (get-in req [:headers "authorization"] "")))))
            {:status 401 :body {:error "unauthenticated"}}
            (re-matches #"/v1/accounts/[^/]+/networkReport:generate" (:uri req)) (report rows-file req)
            :else {:status 404 :body {:error "not found"}})]
      (-> response
          (update :body json/encode)
          (assoc :headers {"Content-Type" "application/json"})))))

(defn start [port rows-file key-file]
  (write-key key-file port)
  (jetty/run-jetty (handler rows-file) {:port port :join? false}))

(defn -main [& [port rows-file key-file]]
  (start (Integer/parseInt (or port "8089")) (or rows-file "target/admob-rows.csv")
         (or key-file "target/admob-key.json")))
