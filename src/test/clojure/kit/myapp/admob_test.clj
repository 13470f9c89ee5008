(ns kit.myapp.admob-test
  (:require [clojure.test :refer [deftest is]]
            [clojure.java.jdbc :as jdbc]
            [admob.stand-in :as stand-in]
            [kit.myapp.db.core :refer [conn]]
            [kit.myapp.scheduler.admob :as admob]))

(deftest admob-import
  (let [day (admob/yesterday)]
    (spit "target/admob-rows.csv"
          (str "DATE,AD_UNIT,AD_UNIT_LABEL,COUNTRY,AD_REQUESTS,MATCHED_REQUESTS,IMPRESSIONS,CLICKS,IMPRESSION_RPM\n"
               day ",admob-1,Unit 1,US,100,90,80,7,1.25\n"
               day ",admob-2,Unit 2,DE,10,9,8,1,0.5\n"
               day ",admob-3,Unit 3,FR,5,5,5,0,0.1\n"
               "20000101,admob-1,Unit 1,US,1,1,1,1,1\n"))
    (jdbc/execute! conn ["DELETE FROM union_stat_source WHERE source = 'admob'"])
    (jdbc/execute! conn ["DELETE FROM union_ad_position_source WHERE id LIKE 'admob%'"])
    (jdbc/insert-multi! conn :union_ad_position_source [{:id "admob1" :ad_position_real_id "admob-1"}
                                                        {:id "admob2" :ad_position_real_id "admob-2"}])
    (let [server (stand-in/start 8089 "target/admob-rows.csv" "target/admob-key.json")
          rows #(jdbc/query conn ["SELECT date, country_code, ad_unit_id, ad_unit_name, impression, revenue FROM union_stat_source WHERE source = 'admob' ORDER BY ad_unit_id"])]
      (try
        (admob/run)
        (is (= [{:date day :country_code "US" :ad_unit_id "admob-1" :ad_unit_name "Unit 1" :impression 80 :revenue 1.25}
                {:date day :country_code "DE" :ad_unit_id "admob-2" :ad_unit_name "Unit 2" :impression 8 :revenue 0.5}]
               (rows)))
        (admob/run)
        (is (= 2 (count (rows))))
        (finally (.stop server))))))
