/*
 * One arc of a description with its target: a String, or a Description of the node it points to.
 * Flags (inverse, includeSubClasses, includeSuperClasses) change how a query matches it.
 */
package edu.stanford.TAP;

import java.util.Vector;

public class Restriction
{
  String arc;
  Object target;
  Vector flags = new Vector();

  public Restriction(String _arc, Object _target)
  {
    arc = _arc;
    target = _target;
  }

  public String GetArc() { return arc; }

  public Object GetTarget() { return target; }

  /**
   * "description" for a Description target, "string" otherwise.
   */
  public String GetTargetType()
  {
    return (target instanceof Description) ? "description" : "string";
  }

  public boolean IsFlagSet(String flag)
  {
    return flags.contains(flag);
  }

  /**
   * Replaces an abbreviation "label:name" of a registered namespace: a name of that namespace's
   * vocabulary becomes the plain name the KB uses, any other the full URI. Other text is returned
   * as it is.
   */
  public static String replaceAbbrs(String name)
  {
    int colon = name.indexOf(':');
    if (colon < 0)
      return name;

    String label = name.substring(0, colon);
    String local = name.substring(colon + 1);
    String url = (String)Abbrev.namespaces.get(label);

    if (url == null)
      return name;
    if (label.equals(Abbrev.tags.get(local)))
      return local;
    return url + local;
  }
}
