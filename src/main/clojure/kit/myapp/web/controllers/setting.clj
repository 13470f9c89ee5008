;; Handles a settings request by checking the body against the specs below, then reading from Redis
;; a shared settings hash, a per-app hash keyed by the app id, and a JSON ad-source config, and
;; returning all three in one OK response.
(ns kit.myapp.web.controllers.setting
  (:require [ring.util.http-response :as http-response]
            [kit.myapp.web.routes.utils :as utils]
            [clojure.spec.alpha :as s]
            [clojure.string :as string]
            [kit.edge.cache.redis :as redis]
            [taoensso.carmine :as car]
            [cheshire.core :as json]))

;; Request ids must be strings of at least two characters.
(s/def :request/request_id (s/and string? #(> (count %) 1)))
(s/def :request/s_version string?)
;; App ids must start with "LMA". The same id selects the per-app Redis hash.
(s/def :app/id (s/and string? #(string/starts-with? % "LMA")))
(s/def :app/name string?)
(s/def :app/package_name string?)
(s/def :app/version string?)
(s/def :app/channel string?)
(s/def :app/sdk_version string?)
(s/def :app/app (s/keys :req-un [:app/id :app/name :app/package_name :app/version :app/sdk_version]
                        :opt-un [:app/channel]))
(s/def :setting/request (s/keys :req-un [:request/request_id :app/app]))

(defn info [req]
  ;; A body that fails the spec is rejected before Redis is read.
  (if-not (s/valid? :setting/request (:body-params req))
    (http-response/bad-request {:message "invalid request"})
    ;; Each Redis read is its own wcar call, so the three lookups run one after another.
    (let [request (s/conform :setting/request (:body-params req))
          {:keys [cache]} (utils/route-data req)
          setting-key "union_setting"
          app-key "union_app_"
          ad-source-key "v1:adui:ad_source_config"


          setting (car/wcar (redis/inner-config cache) (car/hgetall setting-key))
          app (car/wcar (redis/inner-config cache) (car/hgetall (str app-key (get-in request [:app :id]))))
          ad-sources (car/wcar (redis/inner-config cache) (car/get ad-source-key))]

      ;; Ad sources are stored as one JSON string, decoded here with string keys.
      (http-response/ok {:message {:setting setting :app app :ad_sources (json/decode ad-sources)}}))))
