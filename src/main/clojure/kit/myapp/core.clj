;; Starts the program: reads the Integrant system from system.edn on the classpath and inits it.
;; It holds the Redis cache, the Ring handler and its Jetty server, the two import jobs and the
;; Quartz scheduler that fires them by cron.
(ns kit.myapp.core
  (:require [clojure.java.io :as io]
            [clojure.tools.logging :as log]
            [integrant.core :as ig]
            [ring.adapter.jetty :as jetty]
            [ring.middleware.json :as json]
            [kit.edge.cache.redis]
            [kit.myapp.web.controllers.explore :as explore]
            [kit.myapp.web.controllers.setting :as setting]
            [kit.myapp.scheduler.admob]
            [kit.myapp.scheduler.ad-manager])
  (:import (org.quartz CronScheduleBuilder Job JobBuilder TriggerBuilder)
           (org.quartz.impl StdSchedulerFactory)
           (org.quartz.spi JobFactory)))

(def routes
  {[:get "/api/explore/media"] explore/media
   [:post "/api/setting/info"] setting/info})

(defn wrap-body-params [handler]
  (fn [req] (handler (assoc req :body-params (:body req)))))

;; The component's config is the route data that the handlers read through route-data.
(defmethod ig/init-key :handler/ring [_ route-data]
  (-> (fn [req]
        (if-let [handler (routes [(:request-method req) (:uri req)])]
          (handler (assoc req :route-data route-data))
          {:status 404 :headers {} :body {:message "not found"}}))
      wrap-body-params
      (json/wrap-json-body {:keywords? true})
      json/wrap-json-response))

(defmethod ig/init-key :server/http [_ {:keys [port handler]}]
  (jetty/run-jetty handler {:port port :join? false}))

(defmethod ig/halt-key! :server/http [_ server]
  (.stop server))

;; Quartz runs the Integrant-built Job instances, looked up by job name.
(defmethod ig/init-key :scheduler/quartz [_ {:keys [jobs]}]
  (let [scheduler (.getScheduler (StdSchedulerFactory.))
        instances (into {} (map (juxt :name :job) jobs))]
    (.setJobFactory scheduler (reify JobFactory
                                (newJob [_ bundle _]
                                  (instances (.. bundle getJobDetail getKey getName)))))
    (doseq [{:keys [name cron]} jobs]
      (.scheduleJob scheduler
                    (-> (JobBuilder/newJob Job) (.withIdentity name) .build)
                    (-> (TriggerBuilder/newTrigger)
                        (.withIdentity name)
                        (.withSchedule (CronScheduleBuilder/cronSchedule cron))
                        .build))
      (log/info "scheduled job" name "with cron" cron))
    (.start scheduler)
    scheduler))

(defmethod ig/halt-key! :scheduler/quartz [_ scheduler]
  (.shutdown scheduler))

(defn -main [& _]
  (let [system (-> "system.edn" io/resource slurp ig/read-string ig/init)]
    (.addShutdownHook (Runtime/getRuntime) (Thread. #(ig/halt! system)))))
