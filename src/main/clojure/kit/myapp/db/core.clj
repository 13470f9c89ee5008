;; The shared database connection, a JDBC URL from JDBC_URL or a local MariaDB by default, and
;; the hugsql loader that position.clj and stat.clj call.
(ns kit.myapp.db.core
  (:require [hugsql.core]))

(def conn
  {:connection-uri (or (System/getenv "JDBC_URL")
                       "jdbc:mariadb://localhost:3306/myapp?user=myapp&password=myapp")})
