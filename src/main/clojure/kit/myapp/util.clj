;; Reads the current time from a given Clock, in that clock's zone, and converts it to AdMob API
;; Date values for today or some days earlier.
(ns kit.myapp.util
  (:import (com.google.api.services.admob.v1.model Date)
           (java.time Clock ZonedDateTime)))

(defn to-date [^ZonedDateTime datetime]
  ;; The threading relies on each setter returning the same Date; getMonthValue gives months 1 to
  ;; 12.
  (-> (Date.)
      (.setYear (.getYear datetime))
      (.setMonth (.getMonthValue datetime))
      (.setDay (.getDayOfMonth datetime))))

(defn days-before-now [^Clock clock days]
  (-> (ZonedDateTime/now ^Clock clock)
      (.minusDays days)
      to-date))

(defn today [^Clock clock]
  (-> (ZonedDateTime/now ^Clock clock)
      to-date))

(defn yesterday [^Clock clock]
  (days-before-now clock 1))
