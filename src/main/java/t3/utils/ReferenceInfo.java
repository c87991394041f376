package t3.utils;

/**
 * What a field resolves its value against.
 */
public class ReferenceInfo
{
}
