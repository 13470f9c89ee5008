;; Generates query functions from sql/queries.sql, then uses them to check whether stats exist for
;; a date and source, and to insert rows.
(ns kit.myapp.db.stat
  (:require [kit.myapp.db.core :refer [conn]]
            [clojure.string :as str]))

(hugsql.core/def-sqlvec-fns "sql/queries.sql")
(hugsql.core/def-db-fns "sql/queries.sql")

(defn exists? [date source]
  (-> (stat-count conn {:date date :source source})
      :cnt
      (> 0)))

(defn insert [data]
  ;; Column names come from the map keys, with hyphens turned to underscores (for example
  ;; :day-count becomes day_count); keys and vals of one map share order.
  (insert-table conn {:table "union_stat_source"
                      :columns (map #(-> % name (str/replace "-" "_")) (keys data))
                      :values (vals data)}))
