-- Tablas de los otros modulos que leen los rellenadores de plantillas. Lo ejecuta schema.sql: cada
-- sentencia es idempotente.
CREATE TABLE IF NOT EXISTS TABLAS_VALOR (
  TAB_NOM VARCHAR2(50),
  TAB_COD VARCHAR2(50),
  TAB_IDI NUMBER(18),
  TAB_DES VARCHAR2(250)
);
