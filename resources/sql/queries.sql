-- :name position-source-by-id :? :*
SELECT * FROM union_ad_position_source WHERE id = :id

-- :name get-position-sources :? :*
SELECT * FROM union_ad_position_source

-- :name stat-count :? :1
SELECT COUNT(*) AS cnt FROM union_stat_source WHERE date = :date AND source = :source

-- :name insert-table :! :n
INSERT INTO :i:table (:i*:columns) VALUES (:v*:values)
