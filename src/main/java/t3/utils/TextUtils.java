package t3.utils;

public class TextUtils
{
  /**
   * @return the 1-based number of the line that position end - 1 is on, counting from position
   *         start
   */
  public static int countLines(String text, int start, int end)
    {
      int lines = 1;
      for (int i = start; i < Math.min(end, text.length()); i++)
        {
          if (text.charAt(i) == '\n')
            {
              lines++;
            }
        }
      return lines;
    }
}
