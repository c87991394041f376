package t3.utils.bson.json;

/**
 * Pairs a flag character with its position, tied to the owning RegexSerializer.
 */
public class FlagMapper
{
  public char ch;
  public int position;

  final RegexSerializer owner;

  FlagMapper(RegexSerializer owner, int position1, char ch1)
    {
      this.owner = owner;
      this.position = position1;
      this.ch = ch1;
    }
}
