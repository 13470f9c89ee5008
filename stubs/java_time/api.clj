;; Stand-in for java-time.api (not served here): the few calls the jobs make, over java.time.
(ns java-time.api
  (:refer-clojure :exclude [format])
  (:import (java.time LocalDate Period)
           (java.time.format DateTimeFormatter)))

(defn format [pattern date]
  (.format (DateTimeFormatter/ofPattern pattern) date))

(defn local-date
  ([] (LocalDate/now))
  ([clock] (LocalDate/now ^java.time.Clock clock))
  ([pattern s] (LocalDate/parse s (DateTimeFormatter/ofPattern pattern))))

(defn days [n] (Period/ofDays n))

(defn minus [date amount] (.minus ^LocalDate date ^Period amount))
