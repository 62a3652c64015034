package unnamed;

/**
 * This is a plain public data holder. The constructor keeps the passed blockedChars array itself,
 * not a copy.
 */
public class MenuItem
{
   public char[] blockedChars;
   public Object[] field;
   public String title;
   public String value;
   public int inputType;
   public int minLength;
   public int count;
   public boolean required;

   public MenuItem(String title, String value, int inputType, int minLength, int maxLength, boolean required, char[] blockedChars) {
      this.title = title;
      this.value = value;
      this.inputType = inputType;
      this.minLength = minLength;
      this.count = maxLength;
      this.required = required;
      this.blockedChars = blockedChars;
   }
}
