;; Uses the queries loaded from sql/queries.sql over the shared conn to check whether a position
;; source exists and to collect all source ids.
(ns kit.myapp.db.position
  (:require [kit.myapp.db.core :refer [conn]]))

;; Defines query functions such as position-source-by-id and get-position-sources
(hugsql.core/def-sqlvec-fns "sql/queries.sql")
(hugsql.core/def-db-fns "sql/queries.sql")

(defn source-exists? [id]
  ;; not-empty yields nil for an empty result, so this is truthy only when rows come back.
  (not-empty (position-source-by-id conn {:id id})))

(defn source-ids []
  ;; The set drops duplicate ids.
  (set (map :ad_position_real_id (get-position-sources conn))))
