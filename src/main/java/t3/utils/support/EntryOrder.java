/*
 * Chooses whether the first or last documents of a set are taken, with sort direction 1 or -1. It
 * has two string forms: display text through toString and fromString, and short codes through
 * encode and decode. Both parsers fall back to LAST_ENTRIES for unmatched input, so
 * decode("Middle") and decode(null) both give LAST_ENTRIES.
 */
package t3.utils.support;

import java.util.Arrays;

public enum EntryOrder {

  FIRST_ENTRIES(1),
  LAST_ENTRIES(-1);

  private int sort;

  EntryOrder(int sort) {
    this.sort = sort;
  }

  @Override
  public String toString() {
    if (this == FIRST_ENTRIES) {
      return "First documents of the set";
    }
    if (this == LAST_ENTRIES) {
      return "Last documents of the set";
    }
    return super.toString();
  }

  public static EntryOrder fromString(String text) {
    return Arrays.stream(EntryOrder.values())
        .filter(k -> k.toString().equals(text)).findFirst()
        .orElse(EntryOrder.LAST_ENTRIES);
  }

  public String encode() {
    if (this == FIRST_ENTRIES) {
      return "First";
    }
    if (this == LAST_ENTRIES) {
      return "Last";
    }
    return "";
  }

  public static EntryOrder decode(Object encoded) {
    return Arrays.stream(EntryOrder.values())
        .filter(k -> k.encode().equals(encoded)).findFirst()
        .orElse(EntryOrder.LAST_ENTRIES);
  }

  public int getSort() {
    return sort;
  }
}
