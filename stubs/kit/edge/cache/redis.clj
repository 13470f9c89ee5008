;; Stand-in for kit.edge.cache.redis (not served here): the :cache/redis component keeps its
;; connection settings, which inner-config hands to carmine's wcar.
(ns kit.edge.cache.redis
  (:require [integrant.core :as ig]))

(defmethod ig/init-key :cache/redis [_ config]
  config)

(defn inner-config [cache]
  (:conn cache))
