(ns kit.myapp.ad-manager-test
  (:require [clojure.test :refer [deftest is]]
            [clojure.java.jdbc :as jdbc]
            [kit.myapp.db.core :refer [conn]]
            [kit.myapp.scheduler.ad-manager :as gam]))

(defn write-rows [& units]
  (spit "target/gam-rows.csv"
        (apply str "DATE,COUNTRY_CODE,AD_UNIT_ID,AD_UNIT_NAME,AD_EXCHANGE_TOTAL_REQUESTS,AD_EXCHANGE_RESPONSES_SERVED,AD_EXCHANGE_LINE_ITEM_LEVEL_IMPRESSIONS,AD_EXCHANGE_LINE_ITEM_LEVEL_CLICKS,AD_EXCHANGE_LINE_ITEM_LEVEL_REVENUE\n"
               "2000-01-01,US,gam-1,Unit 1,1,1,1,1,1\n"
               (for [unit units] (str (.minusDays (java.time.LocalDate/now) 1) "," unit ",Unit,10,9,8,1,2.5\n")))))

(deftest gam-import
  (jdbc/execute! conn ["DELETE FROM union_stat_source WHERE source = 'gam'"])
  (jdbc/execute! conn ["DELETE FROM union_ad_position_source WHERE id LIKE 'gam%'"])
  (jdbc/insert-multi! conn :union_ad_position_source [{:id "gam1" :ad_position_real_id "gam-1"}
                                                      {:id "gam2" :ad_position_real_id "gam-2"}])
  (write-rows "US,gam-1" "DE,gam-2" "FR,gam-3")
  (let [rows #(jdbc/query conn ["SELECT date, country_code, ad_unit_id, impression FROM union_stat_source WHERE source = 'gam' ORDER BY ad_unit_id"])]
    (dorun (gam/run))
    (is (= [{:date (gam/yesterday) :country_code "US" :ad_unit_id "gam-1" :impression 8}
            {:date (gam/yesterday) :country_code "DE" :ad_unit_id "gam-2" :impression 8}]
           (rows)))
    (dorun (gam/run))
    (is (= 2 (count (rows))))))

(deftest each-download-holds-only-its-own-rows
  (write-rows "US,gam-1")
  (dorun (gam/get-raw-report))
  (write-rows "DE,gam-2")
  (is (= ["Dimension.DATE" (str (.minusDays (java.time.LocalDate/now) 1))] (map :date (gam/get-raw-report)))))
