;; Stand-in for hugsql.core (not served here): reads a .sql file from the classpath and defines, in
;; the calling namespace, one function per "-- :name" entry, run over clojure.java.jdbc.
;; Parameters: :name (value), :v*:name (value list), :i:name (identifier), :i*:name (identifier list).
(ns hugsql.core
  (:require [clojure.java.io :as io]
            [clojure.java.jdbc :as jdbc]
            [clojure.string :as str]))

(defn- parse-queries [file]
  (for [block (rest (str/split (slurp (io/resource file)) #"(?m)^--\s*:name\s+"))
        :let [[header & lines] (str/split-lines block)
              [name command result] (str/split (str/trim header) #"\s+")]]
    {:name name
     :command (or command ":?")
     :result (or result ":*")
     :sql (str/join "\n" (remove #(str/starts-with? (str/trim %) "--") lines))}))

(defn- sqlvec [sql params]
  (let [args (atom [])
        text (str/replace
              sql #":(?:(i\*?|v\*?):)?([A-Za-z][\w-]*)"
              (fn [[_ kind param]]
                (let [value (get params (keyword param))]
                  (case kind
                    "i" (name value)
                    "i*" (str/join ", " (map name value))
                    "v*" (do (swap! args into value) (str/join ", " (repeat (count value) "?")))
                    (do (swap! args conj value) "?")))))]
    (into [text] @args)))

(defn- run-query [{:keys [command result]} db sqlv]
  (if (= command ":!")
    (first (jdbc/execute! db sqlv))
    (let [rows (jdbc/query db sqlv)]
      (if (= result ":1") (first rows) rows))))

(defn def-sqlvec-fns [file]
  (doseq [query (parse-queries file)]
    (intern *ns* (symbol (str (:name query) "-sqlvec"))
            (fn ([] (sqlvec (:sql query) {}))
              ([params] (sqlvec (:sql query) params))))))

(defn def-db-fns [file]
  (doseq [query (parse-queries file)]
    (intern *ns* (symbol (:name query))
            (fn ([db] (run-query query db (sqlvec (:sql query) {})))
              ([db params] (run-query query db (sqlvec (:sql query) params)))))))
