/*
 * Checked exception that records the position where evaluation failed; the position can be changed
 * after construction, and toString reports it, e.g. position 7 with message "bad token" gives
 * "Evaluation error at position 7: bad token".
 */
package CalroVia;

public class EvaluationException extends Exception {
  private int position;

  public EvaluationException(int position) {
    super();
    this.position = position;
  }

  public EvaluationException(int position, String message) {
    super(message);
    this.position = position;
  }

  public EvaluationException(int position, String message, Throwable cause) {
    super(message, cause);
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public String toString() {
    return "Evaluation error at position " + position + ": " + getMessage();
  }
}
