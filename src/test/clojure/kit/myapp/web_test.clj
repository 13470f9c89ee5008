(ns kit.myapp.web-test
  (:require [clojure.test :refer [deftest is]]
            [clojure.java.io :as io]
            [cheshire.core :as json]
            [integrant.core :as ig]
            [taoensso.carmine :as car]
            [kit.myapp.core]))

(def handler
  (-> (slurp (io/resource "system.edn")) ig/read-string
      (select-keys [:cache/redis :handler/ring]) ig/init :handler/ring))

(defn call [method uri body]
  (-> (handler {:request-method method :uri uri :headers {"content-type" "application/json"}
                :body (some-> body json/encode .getBytes io/input-stream)})
      :body json/decode))

(deftest explore-media
  (is (= {"data" "hahah"} (call :get "/api/explore/media" nil))))

(deftest setting-info
  (car/wcar {:spec {:uri "redis://localhost:6379"}}
            (.del car/*jedis* "union_setting")
            (.hset car/*jedis* "union_setting" "k" "v")
            (.hset car/*jedis* "union_app_LMA1" "name" "a")
            (.set car/*jedis* "v1:adui:ad_source_config" "{\"admob\":1}"))
  (let [app {"id" "LMA1" "name" "a" "package_name" "p" "version" "1" "sdk_version" "1"}]
    (is (= {"message" {"setting" ["k" "v"] "app" ["name" "a"] "ad_sources" {"admob" 1}}}
           (call :post "/api/setting/info" {"request_id" "r1" "app" app})))
    (is (= {"message" "invalid request"}
           (call :post "/api/setting/info" {"request_id" "r1" "app" (assoc app "id" "X1")})))))
