/*
 * Wraps a JDBC CallableStatement for calling a stored procedure, and bindParameters must run
 * before the rest. It drops return-value entries from the procedure's parameter metadata, pairs
 * the rest with the call's literals by position and records which literals are placeholders.
 * execute sets inputs and registers outputs from a ParamList, runs the statement and keeps its
 * result set. getResult wraps that set together with the statement and connection, and close
 * releases both while ignoring errors.
 */
package CalroVia;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StoredProcedureCall {
  
  private CallableStatement  statement;
  
  private Connection         connection;
  
  private ResultSet          resultSet;
  
  /**
   * Holds only the parameters whose literal is a placeholder, in call order, and each one is
   * created with a null value.
   */
  private BoundParameter[]   boundParameters;
  
  /**
   * Holds one entry per literal, placeholders and fixed values alike.
   */
  private BoundParameter[]   allParameters;
  
  /**
   * For each literal position, holds its index in boundParameters, or -1 for a fixed value.
   */
  private int[]              parameterIndexes;
  
  public StoredProcedureCall(CallableStatement statement, Connection c) throws Exception {
    if (statement == null) {
      throw new Exception("[DaemonCallStatement] CallableStatement cannot be null.");
    }
    else {
      this.statement = statement;
      this.connection = c;
    }
  }
  
  /**
   * Literals and filtered metadata must match one to one by position, and a count mismatch is
   * reported as no matching procedure. Example: literals (?, 5) against IN and OUT metadata give
   * bound [first], all [first, second holding raw value 5] and indexes [0, -1].
   */
  public void bindParameters(ColumnList<Literal> literals, ParameterInfo[] parameters) throws Exception {
    parameters = filterParameters(parameters);
    if (parameters.length != literals.size()) {
      throw new Exception("[DaemonCallStatement] No procedure matches the given name and parameter types.");
    }
    ArrayList<BoundParameter> bound = new ArrayList();
    ArrayList<BoundParameter> all = new ArrayList();
    int[] indexes = new int[literals.size()];
    int i = 0;
    while (i < literals.size()) {
      Literal literal = literals.get(i);
      ParameterInfo parameter = parameters[i];
      // column type 1 = IN, 4 = OUT, 2 = INOUT
      int direction = 0;
      if (parameter.getColumnType() == DatabaseMetaData.procedureColumnIn) {
        direction = 0;
      }
      else if (parameter.getColumnType() == DatabaseMetaData.procedureColumnOut) {
        direction = 1;
      }
      else {
        if (parameter.getColumnType() != DatabaseMetaData.procedureColumnInOut) {
          throw new Exception("[DaemonCallStatement] Unknown parameter direction.");
        }
        direction = 2;
      }
      if (literal.isParameter()) {
        BoundParameter param = new BoundParameter(parameter.getName(), parameter.getDataType(), direction, null);
        bound.add(param);
        all.add(param);
        indexes[i] = bound.size() - 1;
      }
      else {
        all.add(new BoundParameter(parameter.getName(), parameter.getDataType(), direction, literal.getRawValue()));
        indexes[i] = -1;
      }
      ++i;
    }
    this.boundParameters = bound.toArray(new BoundParameter[0]);
    this.allParameters = all.toArray(new BoundParameter[0]);
    this.parameterIndexes = indexes;
  }
  
  public BoundParameter[] getBoundParameters() {
    return this.boundParameters;
  }
  
  /**
   * Each entry of params is cast to BoundParameter and bound at JDBC position i + 1, because JDBC
   * parameter indexes start at 1. For this reason, params must list the procedure's parameters in
   * declaration order.
   */
  public boolean execute(ParamList params) throws SQLException {
    CallableStatement statement = this.statement;
    int i = 0;
    while (i < params.size()) {
      BoundParameter param = (BoundParameter) params.get(i);
      // Null values go through setNull with the parameter's SQL type, so the driver still receives
      // a type.
      Object obj = convertValue(param.getValue());
      if (param.getDirection() == 0) {
        if (obj != null) {
          statement.setObject(i + 1, obj);
        }
        else {
          statement.setNull(i + 1, param.getSqlType());
        }
      }
      else if (param.getDirection() == 1) {
        statement.registerOutParameter(i + 1, param.getSqlType());
      }
      else {
        if (param.getDirection() != 2) {
          throw new SQLException("[DaemonCallStatement] Unknown parameter direction.");
        }
        if (obj != null) {
          statement.setObject(i + 1, obj);
        }
        else {
          statement.setNull(i + 1, param.getSqlType());
        }
        statement.registerOutParameter(i + 1, param.getSqlType());
      }
      ++i;
    }
    boolean hasResults = statement.execute();
    // The result set is read right after execute so getResult can use it. It is null when the
    // first result is an update count.
    this.resultSet = statement.getResultSet();
    return hasResults;
  }
  
  private Object convertValue(Object val) {
    if (val == null) {
      return null;
    }
    if (val instanceof DateFormatter) {
      return ((DateFormatter)val).toJdbcValue();
    }
    return val;
  }
  
  /**
   * n is a 1-based JDBC parameter index and is meaningful for parameters registered as output
   * during execute.
   */
  public Object getObject(int n) throws SQLException {
    return this.statement.getObject(n);
  }
  
  /**
   * Returns null when there is no result set or it has no columns; otherwise the wrapper is handed
   * the statement and connection.
   */
  public RowSet getResult() throws Exception {
    ResultSet set = this.resultSet;
    if (set != null && set.getMetaData() != null && set.getMetaData().getColumnCount() > 0) {
      ResultSetWrapper wrapper = new ResultSetWrapper(set);
      wrapper.setResources(this.statement, this.connection);
      return wrapper;
    }
    return null;
  }
  
  /**
   * Each close is tried on its own, so a failure closing the statement does not stop the
   * connection from being closed.
   */
  public void close() {
    try {
      this.statement.close();
    }
    catch (Exception expt) {}
    if (this.connection != null) {
      try {
        this.connection.close();
      }
      catch (Exception expt) {}
    }
  }
  
  // drops return-value parameters (column type 5)
  private ParameterInfo[] filterParameters(ParameterInfo[] parameterInfo) {
    ArrayList<ParameterInfo> parameters = new ArrayList();
    int index = 0;
    while (index < parameterInfo.length) {
      ParameterInfo parameter = parameterInfo[index];
      if (parameter.getColumnType() != DatabaseMetaData.procedureColumnReturn) {
        parameters.add(parameter);
      }
      ++index;
    }
    return parameters.toArray(new ParameterInfo[0]);
  }
}
