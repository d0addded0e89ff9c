package CalroVia;

/**
 * A variable of generated code: CodeWriter writes it by its name, not as a literal.
 */
public class CodeVariable {

  public String name;

  @Override
  public String toString() {
    return name;
  }
}
