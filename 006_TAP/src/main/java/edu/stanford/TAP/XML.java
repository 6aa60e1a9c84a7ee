/*
 * XML constants, and a name split into its namespace and its local tag.
 */
package edu.stanford.TAP;

public class XML
{
  public static String header = "<?xml version=\"1.0\"?>";

  public String namespace;
  public String tag;

  /**
   * Splits after the last '#' or '/', so "http://a/b#C" gives "http://a/b#" and "C"; a name
   * without either has an empty namespace.
   */
  public static XML SplitNamespace(String name)
  {
    XML split = new XML();
    int cut = Math.max(name.lastIndexOf('#'), name.lastIndexOf('/')) + 1;
    split.namespace = name.substring(0, cut);
    split.tag = name.substring(cut);
    return split;
  }
}
