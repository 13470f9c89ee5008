(ns kit.myapp.db-test
  (:require [clojure.test :refer [deftest is]]
            [clojure.java.jdbc :as jdbc]
            [kit.myapp.db.core :refer [conn]]
            [kit.myapp.db.position :as position]
            [kit.myapp.db.stat :as stat]))

(deftest database-layer
  (jdbc/execute! conn ["DELETE FROM union_stat_source WHERE source = 'dbtest'"])
  (jdbc/execute! conn ["DELETE FROM union_ad_position_source WHERE id LIKE 'dbtest%'"])
  (jdbc/insert-multi! conn :union_ad_position_source
                      [{:id "dbtest1" :ad_position_real_id "unit-1"}
                       {:id "dbtest2" :ad_position_real_id "unit-2"}])
  (is (position/source-exists? "dbtest1"))
  (is (not (position/source-exists? "dbtest-none")))
  (is (every? (position/source-ids) ["unit-1" "unit-2"]))
  (is (not (stat/exists? "19990101" "dbtest")))
  (stat/insert {:date "19990101" :country-code "US" :ad-unit-id "unit-1" :ad-unit-name "U1"
                :request 10 :matched-request 8 :impression 5 :click 1 :revenue 1.5
                :source "dbtest"})
  (is (stat/exists? "19990101" "dbtest"))
  (is (not (stat/exists? "19990102" "dbtest")))
  (is (= [{:matched_request 8 :revenue 1.5}]
         (jdbc/query conn ["SELECT matched_request, revenue FROM union_stat_source WHERE source = 'dbtest'"]))))
