package CalroVia;

import java.sql.JDBCType;

/**
 * Writes the definition of a procedure as INFORMATION_SCHEMA.ROUTINES shows it (ROUTINE_DEFINITION):
 * its name and its parameters with their direction and type, e.g. GetRecord(IN Table VARCHAR, OUT sys_id VARCHAR).
 */
class RoutineDefinitionBuilder
{
  private String name;
  private ParameterInfo[] parameters = new ParameterInfo[0];

  public void setName(String name)
  {
    this.name = name;
  }

  public void setParameters(ParameterInfo[] parameters)
  {
    this.parameters = parameters;
  }

  public String build()
  {
    StringBuilder definition = new StringBuilder(name).append('(');
    for (int i = 0; i < parameters.length; i++)
    {
      ParameterInfo parameter = parameters[i];
      int columnType = parameter.getColumnType();
      String direction = columnType == java.sql.DatabaseMetaData.procedureColumnIn ? "IN"
          : columnType == java.sql.DatabaseMetaData.procedureColumnInOut ? "INOUT" : "OUT";
      String type;
      try
      {
        type = JDBCType.valueOf(parameter.getDataType()).getName();
      }
      catch (IllegalArgumentException e)
      {
        type = "VARCHAR";
      }
      definition.append(i > 0 ? ", " : "").append(direction).append(' ').append(parameter.getName()).append(' ').append(type);
    }
    return definition.append(')').toString();
  }
}
