;; Route helpers for the handlers.
(ns kit.myapp.web.routes.utils)

;; The route's data, which the handler component puts on each request; it holds :cache.
(defn route-data [req]
  (:route-data req))
