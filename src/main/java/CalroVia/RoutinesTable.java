package CalroVia;

import java.util.ArrayList;
import java.util.List;

final class RoutinesTable extends MetaTableBase
{
    private RoutineDefinitionBuilder routineBuilder;
    
    public RoutinesTable(final MetaContext metaContext, final ColumnDefinition2[] array) throws Exception {
        super(metaContext, array);
        this.routineBuilder = new RoutineDefinitionBuilder();
    }
    
    @Override
    public RowSet buildRows() throws Exception {
        final List<ChoiceRecord> list = new ArrayList<ChoiceRecord>();
        for (final SchemaDescriptor schemaDescriptor : this.getContext().schemas) {
            RoutineInfo[] routines = new RoutineInfo[0];
            try {
                routines = schemaDescriptor.metadata.getProcedures((String)null, (String)null);
            }
            catch (Exception ex) {
                if (this.warningListener == null) {
                    continue;
                }
                this.warningListener.warn(0, this.origin, StringUtils.getMessage(ex));
            }
            for (final RoutineInfo routineInfo : routines) {
                ParameterInfo[] parameters = new ParameterInfo[0];
                try {
                    parameters = schemaDescriptor.metadata.getProcedureColumns(null, null, routineInfo.getProcedureName());
                }
                catch (Exception ex2) {
                    if (this.warningListener != null) {
                        this.warningListener.warn(0, this.origin, StringUtils.getMessage(ex2));
                    }
                }
                list.add(this.toRoutineRow(schemaDescriptor, routineInfo, parameters));
            }
        }
        return new TableResult(this.tableInfo, list, this.columns);
    }
    
    private ChoiceRecord toRoutineRow(final SchemaDescriptor schemaDescriptor, final RoutineInfo routineInfo, final ParameterInfo[] parameters) throws ServiceException {
        final ChoiceRecord row = RowFactory.create();
        row.set("SPECIFIC_NAME", routineInfo.getProcedureName());
        row.set("ROUTINE_CATALOG", "def");
        row.set("ROUTINE_SCHEMA", schemaDescriptor.name);
        row.set("ROUTINE_NAME", routineInfo.getProcedureName());
        row.set("ROUTINE_TYPE", "PROCEDURE");
        row.set("DATA_TYPE", routineInfo.getDataType());
        row.set("ROUTINE_BODY", "SQL");
        this.routineBuilder.setName(routineInfo.getProcedureName());
        this.routineBuilder.setParameters(parameters);
        row.set("ROUTINE_DEFINITION", this.routineBuilder.build());
        row.set("PARAMETER_STYLE", "SQL");
        row.set("IS_DETERMINISTIC", "YES");
        row.set("SQL_DATA_ACCESS", "CONTAINS SQL");
        row.set("SECURITY_TYPE", "INVOKER");
        row.set("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        row.set("ROUTINE_COMMENT", routineInfo.getRemarks());
        row.set("CHARACTER_SET_CLIENT", "utf8");
        row.set("COLLATION_CONNECTION", "utf8_general_ci");
        row.set("DATABASE_COLLATION", "utf8_general_ci");
        return row;
    }
}
