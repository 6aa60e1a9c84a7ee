/*
 * Converts between a Restriction and the XML element of one property: the tag is the arc, and the
 * target is a resource attribute, the text, or one child element holding a description. The flags
 * inverse, includeSubClasses and includeSuperClasses are attributes set to "true".
 */
package edu.stanford.TAP;

import java.util.Enumeration;

public class Restriction_XML
{
  static String[] flagNames = { "inverse", "includeSubClasses", "includeSuperClasses" };

  /**
   * Returns null when the element holds more than one child element. A resource that refers into
   * the document itself (url#name or #name) becomes the name, as an ID names its node.
   */
  public static Restriction FromBranch(XML_Branch branch, String url)
  {
    Object target = null;
    StringBuffer text = new StringBuffer();

    for (Enumeration e = branch.GetChildren().elements(); e.hasMoreElements(); ) {
      Object child = e.nextElement();
      if (child instanceof XML_Leaf)
        text.append(((XML_Leaf)child).text);
      else if (target != null)
        return null;
      else
        target = Description_XML.FromBranch((XML_Branch)child, url);
    }

    String resource = branch.FindAttribute("resource");
    if (resource != null) {
      if ((url != null) && resource.startsWith(url + "#"))
        resource = resource.substring(url.length());
      target = resource.startsWith("#") ? resource.substring(1) : resource;
    }
    else if (target == null)
      target = text.toString();

    Restriction r = new Restriction(branch.GetTag(), target);
    for (int i = 0; i < flagNames.length; i++)
      if ("true".equals(branch.FindAttribute(flagNames[i])))
        r.flags.addElement(flagNames[i]);

    return r;
  }

  /**
   * A target that is an absolute URI is written as the resource attribute, other text as the
   * element's content, and a description as its child element.
   */
  public static XML_Branch RDF_ToBranch(Restriction r)
  {
    XML_Branch branch = new XML_Branch(r.GetArc());
    Object target = r.GetTarget();

    for (int i = 0; i < r.flags.size(); i++)
      branch.AddAttribute((String)r.flags.elementAt(i), "true");

    if (target instanceof Description)
      branch.AddChild(Description_XML.RDF_ToBranch((Description)target));
    else if ((target != null) && ((String)target).matches("[A-Za-z][A-Za-z0-9+.-]*:\\S*"))
      branch.AddAttribute("resource", (String)target);
    else if (target != null)
      branch.AddChild(new XML_Leaf((String)target));

    return branch;
  }
}
