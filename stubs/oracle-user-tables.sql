-- Oracle stand-in's dictionary view: H2 in Oracle mode runs this at connect so that the tests'
-- reads of USER_TABLES see the tables of the current schema.
CREATE OR REPLACE VIEW USER_TABLES AS
SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES
WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE';
