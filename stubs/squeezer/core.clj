;; Stand-in for squeezer.core (not served here): a reader over a gzipped file.
(ns squeezer.core
  (:require [clojure.java.io :as io])
  (:import (java.util.zip GZIPInputStream)))

(defn reader-compr [path]
  (io/reader (GZIPInputStream. (io/input-stream path))))
