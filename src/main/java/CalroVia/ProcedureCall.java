/*
 * Runs a handler that is either an AuthConfigurer or the name of connection settings known to the
 * HandlerRegistry, and gathers the ChoiceRecords reported while it runs. execute must come before
 * collectResults, because only execute creates the collector and attaches it to the request's
 * dispatcher.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProcedureCall extends BaseCall {
  
  private ChoiceCollector reader;
  
  public ProcedureCall(HandlerRegistry source, Request request, Object handler, Hashtable params) {
    super(source, request, handler, params);
  }
  
  @Override
  public void execute() throws Exception {
    ConnectionSettings2 connectionHandler = null;
    // A String handler names a settings entry. If no settings match and the handler is not an
    // AuthConfigurer, nothing runs and no collector is created.
    if(this.handler instanceof String) {
      connectionHandler = this.source.findSettings((String)this.handler);
    }
    
    if(connectionHandler != null || this.handler instanceof AuthConfigurer) {
      this.reader = new ChoiceCollector();
      ((ServiceContext)this.request).getDispatcher().addListener(new ChoiceListener(reader));
    }
    
    if(handler instanceof AuthConfigurer) {
      this.source.runConfigurer(this.request, (AuthConfigurer)this.handler, this.params);
    } else if(connectionHandler != null) {
      this.source.runSettings(this.request, connectionHandler, this.params);
    }
  }
  
  @Override
  public List<ChoiceRecord> collectResults() throws Exception {
    List<ChoiceRecord> choices = null;
    if(this.reader != null) {
      choices = this.reader.getChoices();
    }
    
    // Returns an empty list rather than null when execute created no collector or the collector
    // returned null.
    if(choices == null) {
      choices = new ArrayList<ChoiceRecord>();
    }
    
    return choices;
  }
  
  @Override
  public void release() {
    if(this.reader != null) {
      this.reader.getChoices();
    }
  }

}
