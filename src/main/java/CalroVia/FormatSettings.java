/*
 * Holds a format kind, a count and a size; kind 1 gets size 3, any other kind keeps size 1.
 */
package CalroVia;

class FormatSettings {
   public int kind = 0;
   public int count = 0;
   public int size = 1;
   
   public FormatSettings(int kind) {
      this.kind = kind;
      if(this.kind == 1)
         this.size = 3;
   }
}
