package t3.utils.bson.json;

/**
 * Pairs a regex option letter with its Pattern flag bit, tied to the owning RegexSerializer.
 */
public class FlagMapper
{
  public char ch;
  public int flag;

  final RegexSerializer owner;

  FlagMapper(RegexSerializer owner, int flag, char ch)
    {
      this.owner = owner;
      this.flag = flag;
      this.ch = ch;
    }
}
