package unnamed;

/**
 * This is a plain public data holder. The constructor keeps the passed allowedChars array itself,
 * not a copy.
 */
public class MenuItem
{
   public char[] chars;
   public Object[] values;
   public String title;
   public String label;
   public int index;
   public int limit;
   public int count;
   public boolean enabled;

   public MenuItem(String title, String value, int inputType, int minLength, int maxLength, boolean required, char[] allowedChars) {
      this.title = title;
      this.label = value;
      this.index = inputType;
      this.limit = minLength;
      this.count = maxLength;
      this.enabled = required;
      this.chars = allowedChars;
   }
}
