/*
 * Carries one encode call's output as public, mutable fields that the encoder fills in and callers
 * read.
 */
package t3.utils;

import java.util.ArrayList;

/**
 * The text an Encoder wrote, the value spans (StepRecord) its writer state recorded, and the
 * offsets where the writing began and ended.
 */
public class EncodedResult
{
  public String text;
  public ArrayList steps;
  public int startOffset;
  public int endOffset;
}
