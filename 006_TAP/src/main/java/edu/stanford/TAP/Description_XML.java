/*
 * Converts between Description objects and XML_Branch trees. FromBranch reads an element's tag,
 * its attributes and its child elements into restrictions, recursing for parseType resource and
 * collection children and delegating other children to Restriction_XML. ToBranch and RDF_ToBranch
 * go the other way: FindInstanceTag picks the element name from the description's type arcs, the
 * oid becomes an ID or about attribute, and each remaining restriction is rendered by
 * Restriction_XML.RDF_ToBranch.
 */
package edu.stanford.TAP;

import java.util.Enumeration;
import java.util.Vector;

public class Description_XML
{
  /**
   * Only type restrictions without the includeSubClasses or includeSuperClasses flags are
   * considered. A "Class" target always wins. Otherwise the first string target, or the oid of a
   * description target, becomes the tag, and any later qualifying type arc resets it. So types A,
   * B give null, while A, B, C give "C".
   */
  private static String FindInstanceTag(Description desc)
  {
    String tag = null;

    Vector res = desc.GetRestrictionSet();
    boolean hadClass = false;

    for (Enumeration e = res.elements(); e.hasMoreElements(); ) {
      Restriction r = (Restriction)e.nextElement();
      String arc = r.GetArc();
      String targetType = r.GetTargetType();
      Object target = r.GetTarget();

      if (arc.equals("type") &&
          !r.IsFlagSet("includeSubClasses") &&
          !r.IsFlagSet("includeSuperClasses")) {
        if ("Class".equals(target)) {
          hadClass = true;
          break;
        }
        else if ((tag == null) && (targetType.equals("string")))
          tag = (String)target;
        else if ((tag == null) && (targetType.equals("description"))) {
          String id = (String)(((Description)target).GetRestrictionValue("oid"));
          if (id != null)
            tag = id;
        }
        else
          tag = null;
      }
    }

    if (hadClass) tag = "Class";

    return tag;
  }

  public static Description FromBranch(XML_Branch branch, String url)
  {
    String tag = branch.GetTag();
    Description descr = new Description(null);

    // These three generic element names carry no type; any other tag becomes a type restriction.
    if (!tag.equals("Node") &&
        !tag.equals("Description") &&
        !tag.equals("Resource")) {
      descr.AddArcTarget("type", tag);
    }

    for (Enumeration e = branch.GetAttributes().elements(); e.hasMoreElements();){
      Attribute attr = (Attribute)e.nextElement();

      // The listed attributes are structural and skipped here. Every other attribute is turned
      // into a child element so that the child loop below converts it the same way as a nested
      // property.
      if (!attr.name.equals("parseType") &&
          !attr.name.equals("resource") &&
          !attr.name.equals("inverse") &&
          !attr.name.equals("includeSuperClasses") &&
          !attr.name.equals("includeSubClasses") &&
          !attr.name.startsWith("xmlns:")) {
        // XXX This assumes that attributes aren't fully qualified names!
        //     If they could be, this has to be fixed
        String attrName = attr.name;
        if (attrName.equals("ID") || attrName.equals("about")) {
          attrName = "oid";
        }
        XML_Branch leaf = new XML_Branch(attrName);
        leaf.AddChild(new XML_Leaf(attr.value));
        // This changes the caller's branch: the synthetic children stay in it and are also visited
        // by the following loop, which is how attributes become restrictions.
        branch.AddChild(leaf);
      }
    }

    for (Enumeration e = branch.GetChildren().elements(); e.hasMoreElements(); ) {
      Object child = e.nextElement();
      if (child instanceof XML_Branch) {
        XML_Branch b = (XML_Branch)child;
        String parseType = b.FindAttribute("parseType");
        if (parseType != null) {
          XML_Branch psr = null;
          String key = null;
          // parseType resource re-tags the property's children under a "Resource" node, and
          // collection wraps each child in an "item" under a "List" node. Either node is then
          // converted recursively and stored under the property's tag. Any other parseType value
          // adds nothing and reports nothing.
          if (parseType.equalsIgnoreCase("resource")) {
            key = b.GetTag();
            psr = new XML_Branch("Resource");
            for (Enumeration e2 = b.GetChildren().elements();
                 e2.hasMoreElements(); ) {
              child = e2.nextElement();
              if (child instanceof XML_Leaf)
                psr.AddChild((XML_Leaf)child);
              else if (child instanceof XML_Branch)
                psr.AddChild((XML_Branch)child);
            }
          } else if (parseType.equalsIgnoreCase("collection") ||
                     parseType.equalsIgnoreCase("daml:collection")) {
            key = b.GetTag();
            psr = new XML_Branch("List");
            for (Enumeration e2 = b.GetChildren().elements();
                 e2.hasMoreElements(); ) {
              child = e2.nextElement();
              XML_Branch item = new XML_Branch("item");
              if (child instanceof XML_Leaf)
                item.AddChild((XML_Leaf)child);
              else if (child instanceof XML_Branch)
                item.AddChild((XML_Branch)child);
              psr.AddChild(item);
            }
          }
          if ((psr != null) && (key != null))
            descr.AddArcTarget(key, FromBranch(psr, url));
        } else {
          // A null from Restriction_XML.FromBranch is only reported, and the branch is dropped
          // from the description.
          Restriction r = Restriction_XML.FromBranch((XML_Branch)child, url);
          if (r == null) {
            Error.Report("Branch can't be translated into a triple");
          } else
            descr.AddRestriction(r);
        }
      } else
        Error.Report("unexpected leaf node!");
    }

    return descr;
  }

  public static XML_Branch ToBranch(Description desc)
  {
    Vector res = desc.GetRestrictionSet();
    String tag = FindInstanceTag(desc);

    // With no single usable type, the element falls back to the generic "Resource" tag.
    if (tag == null) tag = "Resource";

    XML_Branch branch = new XML_Branch(tag);
    String id = (String)desc.GetRestrictionValue("oid");
    if (id != null) {
      String attrName = "ID";
      // Property and Description elements name themselves with "about"; every other tag uses "ID".
      if (tag.equals("Property") || tag.equals("Description"))
        attrName = "about";
      branch.AddAttribute(attrName, id);
    }

    for (Enumeration e = res.elements(); e.hasMoreElements(); ) {
      Restriction r = (Restriction)e.nextElement();
      String arc = r.GetArc();
      String targetType = r.GetTargetType();
      Object target = r.GetTarget();

      // The oid is already an attribute, and the type arc that equals the tag is already the
      // element name, so both are left out to avoid repeating them.
      if (!arc.equals("oid")) {
        if ((tag == null) ||
            !arc.equals("type") ||
            !targetType.equals("string") ||
            !tag.equals(target)) {
          branch.AddChild(Restriction_XML.RDF_ToBranch(r));
        }
      }
    }

    return branch;
  }

  /**
   * Differs from ToBranch in its fallback tag, "Description", in mapping any tag ending in
   * "PropertyType" to "Property", and in writing each oid restriction as an attribute as it is met
   * in the list.
   */
  public static XML_Branch RDF_ToBranch(Description desc)
  {
    Vector res = desc.GetRestrictionSet();
    String tag = FindInstanceTag(desc);

    // RDF instance tag if not found
    if (tag == null) tag = "Description";
    if (tag.endsWith("PropertyType")) tag = "Property";

    XML_Branch branch = new XML_Branch(tag);

    for (Enumeration e = res.elements(); e.hasMoreElements(); ) {
      Restriction r = (Restriction)e.nextElement();
      String arc = r.GetArc();
      String targetType = r.GetTargetType();
      Object target = r.GetTarget();

      if (arc.equals("oid")) {
        String attrName = "ID";
        if (tag.equals("Property") || tag.equals("Description") || ((String)target).indexOf(':') >= 0)
          attrName = "about";
        branch.AddAttribute(attrName, (String)target);
      }
      else if ((tag == null) ||
               !arc.equals("type") ||
               !targetType.equals("string") ||
               !tag.equals(target)) {
        branch.AddChild(Restriction_XML.RDF_ToBranch(r));
      }
    }

    return branch;
  }
}
