package CalroVia;

/**
 * The text a ParsedNode tree was parsed from.
 */
class SourceText {
   private final String text;

   SourceText(String text) {
      this.text = text;
   }

   public String substring(int from, int to) {
      return this.text.substring(from, to);
   }
}
