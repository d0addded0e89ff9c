/*
 * Kinds of metadata that can be requested, from catalogs and schemas down to parameters and keys,
 * plus a Root entry.
 */
package CalroVia;

public enum MetaDataType
{
    Catalogs, 
    Schemas, 
    Tables, 
    Views, 
    Procedures, 
    Functions, 
    Columns, 
    Indexes, 
    SpParameters, 
    FunctionParameters, 
    PrimaryKeys, 
    ImportedForeignKeys, 
    ExportedForeignKeys, 
    Root;
}
