/*
 * Answers a request for an operation's usage information by finding an info descriptor and writing
 * it to the connection as attribute rows, filtered by type and name mask. The execute method tries
 * sources in a fixed order: cached info, a script from the database or passed inline, an info XML
 * input, a registered extension operation, a compiled script, and then a script file. The first
 * source that yields info is written and ends the call. Class-backed operations supply their
 * descriptor through getName, as this class does.
 */
package CalroVia;

import java.io.File;

public class GetInfoOperation implements AuthConfigurer
{
  @Override
  public String getName()
  {
    // The returned markup is this operation's own descriptor: its inputs and the columns of each
    // output row.
    return
    "<rsb:info desc='Gets the usage information for an operation.'"+
    " treatas='list'>"+
    "<ns prefix='info' name='http://www.ops.example/ns?RsbOps/v2/'/>"+
    "<input name=name desc='Name of the operation.' required='true'/>"+
    "<input name=info_xml desc='If info_xml is specified the operation simply generates a feed out of it.' default='' style='multi-line'/>"+
    "<input name=type desc='The type of attributes to list.' default=all value='all, input, output, namespace'/>"+
    "<input name=mask desc='List only the attributes whose name matches to the specified mask.' default='*'/>"+
    "<input name=assembly desc='The name of the assembly to probe for the specified operation.'/>"+
    "<input name=rsbscript desc='If rsbscript is specified the operation simply parse info of it.' default='' style='multi-line'/>"+
    "<output name=name desc='The name of the input or output attribute.'/>"+
    "<output name=type desc='The type of the attribute - input or output.'/>"+
    "<output name=description desc='Brief text describing the attribute.'/>"+
    "<output name=source desc='An optional profile element from which the input value may be read.'/>"+
    "<output name=req desc='If the attribute is required or not - only for input attributes.'/>"+
    "<output name=def desc='The default for an input attribute if specified.'/>"+
    "</rsb:info>";
  }

  @Override
  public void execute( DataConnection db ) throws ServiceException
  {
    Connection3 conn = ((ServiceContext)db).getConnection();
    OperationInfo info;
	// Any type value other than input, output or namespace, compared case-insensitively, keeps the
	// all-types mask.
	int maask=OperationInfo.ALL_TYPE;   
    String path = db.getInputValue( "name" );
    
	// A property keyed "info:" plus the operation name skips every lookup below. The cached info
	// is written as stored, with no type or mask applied.
	if(db.getProperty("info:"+path)!=null) //If info is already defined for this operation, then return it
	{
	   info=(OperationInfo)db.getProperty("info:"+path);
	   info.write( conn );
	   return;
	}

	String tp=db.getInputValue( "type" );
	String as=db.getInputValue( "assembly" ); 
	String info_xml=path;
	String infoXmlInput=db.getInputValue( "info_xml" );
	String path_rsbscr=db.getInputValue( "rsbscript" );
    
	  if(tp.toLowerCase().equals("input"))maask = OperationInfo.INPUT_TYPE;
	  else if(tp.toLowerCase().equals("output"))maask = OperationInfo.OUTPUT_TYPE;
	  else if(tp.toLowerCase().equals("namespace"))maask = OperationInfo.NAMESPACE_TYPE;
	
	  if(path.startsWith("database://") || !StringUtils.isNullOrEmpty( path_rsbscr))
	  {
	    String src=path_rsbscr;
		if(StringUtils.isNullOrEmpty( src)) {
			 String dbpath = path.substring( "database://".length() );
			 src = ResourceUtils.readDatabase( conn, dbpath );
		 }
		
		if( !StringUtils.isNullOrEmpty(src)) //The script source is available, so parse the info out of it
		{
			ScriptOperation so = new ScriptOperation(null);
			so.loadContent(null,info_xml,src,null,null);
			info=so.getExecution().getResult();
			info.setMask( db.getInputValue( "mask" ) );
			info.write( conn );
			return;
		}
	  }
	  else
	      if( path.startsWith( "compiled://" )) {path = path.substring("compiled://".length() );info_xml=path;}
	  
      info = null;
	  // Inline info XML wins over any registry or file lookup.
	  if(infoXmlInput != null && infoXmlInput.length() != 0) //The info XML is given directly, so generate the feed out of it
	  {
		OperationInfo oi=new OperationInfo(null,info_xml);
		oi.setType(maask);
	    oi.setMask( db.getInputValue( "mask" ) );
		oi.compose(infoXmlInput);
		oi.write(conn);
		return;
	  }
    //If the assembly is specified, then we will use it. Otherwise we will search the configured assemblies.
    ExtensionEntry opref = null;
	// Without an assembly, the configured registry is searched first for the name with the rssbus.
	// prefix and then for the bare name, so "users.get" is tried as "rssbus.users.get" and then as
	// "users.get".
	if(as == null || as.length() == 0)
	{
	    ExtensionRegistry oprs = new ExtensionRegistry();
        oprs.load( conn, true );
		String opn=RsbNamespaces.toOpsName(path);
        if( opn != null)path=opn;
         path=path.toLowerCase();
         opref = oprs.findOperation("rssbus."+path);
	     if(opref == null)//if the operation is not found, then try once more with abandoning the rssbus. prefix
	        opref = oprs.findOperation(path);
	} else {
		// With an assembly, only that assembly file is loaded, and the lowercased name is looked
		// up without the prefix fallback.
		ExtensionRegistry oprs = new ExtensionRegistry();
		String asPath = ExtensionRegistry.resolvePath(conn, as );
		oprs.loadAssembly( new File( asPath ) );
		opref = oprs.findOperation( path.toLowerCase() );
	}
	 if(opref == null) //Operation with such a name not found. Try to get it as file name..!
	 {
		  // The file name is normalised to prefix.suffix, using the full resolved path when the
		  // name alone is bare, so it can be matched against compiled entries.
		  String opfullpath=ResourceUtils.resolveSource(conn,info_xml);
		  String opfile=StringUtils.getFileName(opfullpath);
		  if(ResourceUtils.isBareName(opfile)) opfile=opfullpath;
		  opfile=NameUtil.getPrefix(opfile)+"."+NameUtil.getSuffix(opfile);
	      //check if such operation is already compiled..!
		  if(conn.getRegistry().find(opfile,5)!= null)
		  {
		      OperationEntry en=new ExtensionLoader().loadCompiledScript(opfile,conn);
		      if(en!=null && en.getExecution()!=null)
		      {
			      info=en.getExecution().getResult();
				  if(info==null) throw new ServiceException("rsb:getinfo", 
		    "Operation "+path+" which is an RSBScript operation does not define info.");
     	          info.setType(maask);
     	          info.setMask( db.getInputValue( "mask" ) );
				  info.write(conn);
				  return;  
		      }
		  }

		  // Any failure while loading the file surfaces as the not-found error, including the
		  // missing-info ServiceException thrown inside this block.
		  try
		  {
			  ScriptOperation so = new ScriptOperation(opfullpath);
              so.load();
			  // A script with no execution returns without writing anything.
			  if(so.getExecution()==null) return;
              info=so.getExecution().getResult();
			  if(info==null) throw new ServiceException("rsb:getinfo",
              "Operation "+path+" which is an RSBScript operation does not define info.");
     	      info.setType(maask);
     	      info.setMask( db.getInputValue( "mask" ) );
			  info.write(conn);
			  return;   	  
		  }
  		 catch( Throwable e ) {throw new ServiceException("rsb:getinfo", 
		 "Operation "+path+" was not found or it does not define Info.");}  
	 }
	 // Reaching here means a registry entry was found, and its class supplies the descriptor
	 // markup.
	 info = new OperationInfo(null,info_xml); 
	 info.setType(maask);
	 info.setMask( db.getInputValue( "mask" ) );
     String infostr=loadInfoFromClass(opref);
	 info.compose(infostr);
	 info.write(conn);
  }

  /**
   * Instantiates the entry's class reflectively and returns its getName markup. Any failure, such
   * as a missing class or a wrong type, becomes a ServiceException naming the class.
   */
  private String loadInfoFromClass( ExtensionEntry opref ) throws ServiceException
  {
    try {
       String cl_name = opref.getClassName();
       Class<?> clazz = Class.forName( cl_name );
       AuthConfigurer op = ( AuthConfigurer )ExtensionLoader.newInstance( clazz );

       byte[] ii = op.getName().getBytes();
       
       return new String( ii, "UTF-8" );
    } catch( Throwable ex ){ 
        throw new ServiceException( "rsb:getinfo", "Could not load operation " + opref.getClassName() ); }
  }
}
