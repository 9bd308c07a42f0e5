-- hbm2ddl建表后执行：流程文件表更新时''存为NULL，如同Oracle
CREATE TRIGGER T_WF_BASE_PROCESSFILE_NULL BEFORE UPDATE ON T_WF_BASE_PROCESSFILE FOR EACH ROW CALL "com.alsabex.workflow.example.ExampleH2Dialect$EmptyAsNull"
