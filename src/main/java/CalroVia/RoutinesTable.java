/*
 * Builds an information-schema style routines table from the procedures of every schema in the
 * context. Each procedure becomes one row. Name, schema, data type and remarks come from the
 * procedure metadata. A definition text is generated from its parameters, and the remaining
 * columns hold fixed values.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

final class RoutinesTable extends MetaTableBase
{
    /**
     * One builder is shared by all rows, so its name and parameters must both be set before each
     * build.
     */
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
                routines = schemaDescriptor.provider.getProcedures((String)null, (String)null);
            }
            catch (Exception ex) {
                // A schema whose procedure list fails is skipped. Without a listener it is skipped
                // silently. With a listener the error is reported and an empty list leads to no
                // rows.
                if (this.errorListener == null) {
                    continue;
                }
                this.errorListener.onError(0, this.tableName, StringUtils.getMessage(ex));
            }
            for (final RoutineInfo routineInfo : routines) {
                ParameterInfo[] parameters = new ParameterInfo[0];
                try {
                    parameters = schemaDescriptor.provider.getProcedureColumns(null, null, routineInfo.getProcedureName());
                }
                catch (Exception ex2) {
                    if (this.errorListener != null) {
                        this.errorListener.onError(0, this.tableName, StringUtils.getMessage(ex2));
                    }
                }
                list.add(this.toRoutineRow(schemaDescriptor, routineInfo, parameters));
            }
        }
        return new TableResult(this.columns, list);
    }
    
    private ChoiceRecord toRoutineRow(final SchemaDescriptor schemaDescriptor, final RoutineInfo routineInfo, final ParameterInfo[] parameters) throws ServiceException {
        final ChoiceRecord row = RowFactory.create();
        row.setValue("SPECIFIC_NAME", routineInfo.getProcedureName());
        // Catalog, type, body, access and collation columns are constants, the same for every row.
        row.setValue("ROUTINE_CATALOG", "def");
        row.setValue("ROUTINE_SCHEMA", schemaDescriptor.schemaName);
        row.setValue("ROUTINE_NAME", routineInfo.getProcedureName());
        row.setValue("ROUTINE_TYPE", "PROCEDURE");
        row.setValue("DATA_TYPE", routineInfo.getColumn("DATA_TYPE"));
        row.setValue("ROUTINE_BODY", "SQL");
        this.routineBuilder.setName(routineInfo.getProcedureName());
        this.routineBuilder.setParameters(parameters);
        row.setValue("ROUTINE_DEFINITION", this.routineBuilder.build());
        row.setValue("PARAMETER_STYLE", "SQL");
        row.setValue("IS_DETERMINISTIC", "YES");
        row.setValue("SQL_DATA_ACCESS", "CONTAINS SQL");
        row.setValue("SECURITY_TYPE", "INVOKER");
        row.setValue("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        row.setValue("ROUTINE_COMMENT", routineInfo.getRemarks());
        row.setValue("CHARACTER_SET_CLIENT", "utf8");
        row.setValue("COLLATION_CONNECTION", "utf8_general_ci");
        row.setValue("DATABASE_COLLATION", "utf8_general_ci");
        return row;
    }
}
