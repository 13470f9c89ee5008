;; Stand-in for ring.util.http-response (not served here): the responses the handlers build.
(ns ring.util.http-response)

(defn ok [body]
  {:status 200 :headers {} :body body})

(defn bad-request [body]
  {:status 400 :headers {} :body body})
