;; Serves a Ring handler whose response never depends on the request.
(ns kit.myapp.web.controllers.explore
  (:require [ring.util.http-response :as http-response]))

;; Ignores req and returns 200 with a constant map body.
(defn media [req]
  (http-response/ok {:data "hahah"}))
