;; Stand-in for ring.util.http-response (not served here): the 200 response the handlers build.
(ns ring.util.http-response)

(defn ok [body]
  {:status 200 :headers {} :body body})
