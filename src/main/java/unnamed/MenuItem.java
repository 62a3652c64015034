package unnamed;

/**
 * This is a plain public data holder. The constructor keeps the passed chars array itself, not a
 * copy.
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

   public MenuItem(String title, String label, int index, int limit, int count, boolean enabled, char[] chars) {
      this.title = title;
      this.label = label;
      this.index = index;
      this.limit = limit;
      this.count = count;
      this.enabled = enabled;
      this.chars = chars;
   }
}
