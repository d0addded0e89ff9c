/*
 * Chains several row sets into one sequence that can be walked forward and backward. Row sets are
 * appended with addResultSet. Then next and previous move through the current set and step to the
 * neighbouring set whenever the current one runs out. resultIndex names the set being read and
 * rowIndex counts the rows moved so far. Column and value reads go to whichever set is current,
 * and only after a move has landed on a row.
 */
package CalroVia;

import java.util.Vector;

public class CompositeResultSet implements RowSet {
   private Vector<RowSet> results;
   /**
    * Stays -1 until the first successful next or previous, and getObject and getValue refuse to
    * read while it is -1.
    */
   private int rowIndex;
   /**
    * Starts on the first set added; nextResultSet and previousResultSet move it in place as they
    * return a set.
    */
   private int resultIndex;
   
   public CompositeResultSet() {
      this.results = new Vector<RowSet>();
      this.rowIndex = -1;
      this.resultIndex = 0;
   }
   
   @Override
   public void setListener(RowSetListener context) {
   }
   
   public void addResultSet(RowSet resultSet) throws ServiceException {
      if (resultSet == null) throw new ServiceException("MultipleResultSet", "The result set cannot be null");
      this.results.add(resultSet);
   }
   
   /**
    * Advances resultIndex only when another set follows, so it never passes the last set; null
    * ends the caller's loop.
    */
   private RowSet nextResultSet() {
      return resultIndex + 1 < results.size() ? results.get(++resultIndex) : null;
   }
   
   /**
    * Moves resultIndex back only while a set precedes it, so it never drops below 0.
    */
   private RowSet previousResultSet() {
      return resultIndex - 1 >= 0 ? results.get(--resultIndex) : null;
   }
   
   @Override
   public boolean previous() throws ServiceException {
      try {
         // Tries the current set first; on failure the loop walks back through earlier sets until
         // one yields a row, leaving resultIndex on that set, or on set 0 if none does.
         boolean res = results.get(resultIndex).previous();
         if (!res) {
            RowSet next = null;
            while ((next = previousResultSet()) != null) {
               res = next.previous();
               if (res) break;
            }
         }
         if (res) --this.rowIndex;
         return res;
      } catch (Exception e) {
         throw new ServiceException("MultipleResultSet", CoreException.messageOf(e));
      }
   }
   
   @Override
   public boolean next() throws ServiceException {
      try {
         // With no sets added this reports false instead of indexing an empty vector. Example: set
         // A with 2 rows and set B with 1 row give three true calls with rowIndex 0, 1, 2 and
         // resultIndex ending at 1; a fourth call returns false.
         boolean res = results.size()>0 ? results.get(resultIndex).next() : false;
         if (!res) {
            RowSet next = null;
            // An empty set in the middle is passed over, because the loop keeps moving forward
            // until some set's next succeeds.
            while ((next = nextResultSet()) != null) {
               res = next.next();
               if (res) break;
            }
         }
         if (res) ++this.rowIndex;
         return res;
      } catch (Exception e) {
         throw new ServiceException("MultipleResultSet", CoreException.messageOf(e));
      }
   }
   
   @Override
   public boolean absolute(int row) throws ServiceException {
      try {
         // Positions only within the current set, and rowIndex takes the requested row number as
         // given.
         boolean res = results.get(resultIndex).absolute(row);
         if (res) rowIndex = row;
         return res;
      } catch (Exception e) {
         throw new ServiceException("WrapperResultSet", CoreException.messageOf(e));
      }
   }
   
   @Override
   public void close() throws ServiceException {
      try {
         // Closes the sets in the order they were added; the first exception ends the loop and is
         // rethrown as a ServiceException.
         for (RowSet resultSet: results) resultSet.close(); 
      } catch (Exception e) {
         throw new ServiceException("WrapperResultSet", CoreException.messageOf(e));
      }
   }

   @Override
   public ColumnInfo[] getColumns() throws ServiceException {
      try {
         // Columns describe the current set; with no sets added an empty array is returned.
         return results.size() > 0? results.get(resultIndex).getColumns():new ColumnInfo[]{};
      } catch (Exception e) {
         throw new ServiceException("WrapperResultSet", CoreException.messageOf(e));
      }
   }

   @Override
   public Object getObject(int column) throws ServiceException {
      // A read before any successful move is rejected here, before the current set is touched.
      if (this.rowIndex == -1) throw new ServiceException("WrapperResultSet", MessageFormatter.format("You must iterate through the result set and check for the next row before reading from it.")); 
      try {
         return results.get(resultIndex).getObject(column);
      } catch (Exception e) {
         throw new ServiceException("WrapperResultSet", CoreException.messageOf(e));
      }
   }
   
   @Override
   public Object getValue(int columnIndex, int valueType) throws Exception {
      if (this.rowIndex == -1) throw new ServiceException("WrapperResultSet", MessageFormatter.format("You must iterate through the result set and check for the next row before reading from it.")); 
      try {
         return results.get(resultIndex).getValue(columnIndex, valueType);
      } catch (Exception e) {
         throw new ServiceException("WrapperResultSet", CoreException.messageOf(e));
      }
   }

   @Override
   public int getColumnCount() {
      return results.get(resultIndex).getColumnCount();
   }

   @Override
   public int getUpdateCount() throws Exception {
      return results.get(resultIndex).getUpdateCount();
   }

}
