;; Stand-in for taoensso.carmine (not served here): wcar runs Redis commands over Jedis on the
;; connection spec {:spec {:uri ...}}; one command gives its reply, several give a vector.
(ns taoensso.carmine
  (:refer-clojure :exclude [get])
  (:import (redis.clients.jedis Jedis)
           (java.net URI)))

(def ^:dynamic ^Jedis *jedis* nil)

(defmacro wcar [conn-opts & commands]
  `(with-open [jedis# (Jedis. (URI. (get-in ~conn-opts [:spec :uri])))]
     (binding [*jedis* jedis#]
       (let [replies# [~@commands]]
         (if (= 1 (count replies#)) (first replies#) replies#)))))

(defn hgetall [key]
  (vec (mapcat (fn [[k v]] [k v]) (.hgetAll *jedis* key))))

(defn get [key]
  (.get *jedis* key))
