;; Stand-in for integrant.core (not served here): reads a system map with #ig/ref, and inits and
;; halts its keys in dependency order through the init-key and halt-key! multimethods.
(ns integrant.core
  (:refer-clojure :exclude [read-string ref])
  (:require [clojure.edn :as edn]
            [clojure.walk :as walk]))

(defrecord Ref [key])

(defn ref [key] (->Ref key))

(defn read-string [s]
  (edn/read-string {:readers {'ig/ref ref}} s))

(defmulti init-key (fn [key value] key))

(defmulti halt-key! (fn [key value] key))

(defmethod halt-key! :default [_ _] nil)

(defn- refs [value]
  (let [found (atom [])]
    (walk/postwalk #(do (when (instance? Ref %) (swap! found conj (:key %))) %) value)
    @found))

(defn init [config]
  (letfn [(build [system key]
            (if (contains? system key)
              system
              (let [value (get config key)
                    system (reduce build system (refs value))
                    value (walk/postwalk #(if (instance? Ref %) (get system (:key %)) %) value)]
                (-> (assoc system key (init-key key value))
                    (vary-meta update ::order (fnil conj []) key)))))]
    (reduce build (with-meta {} {::order []}) (keys config))))

(defn halt! [system]
  (doseq [key (rseq (::order (meta system)))]
    (halt-key! key (get system key))))
