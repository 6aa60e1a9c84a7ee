/*
 * An XML element: its tag, attributes and children (XML_Leaf text or XML_Branch elements), and
 * its writing as text. Tags and attribute names are kept as plain names or full URIs; on writing,
 * a vocabulary name or a URI in a declared namespace gets its prefix, and text and attribute
 * values are escaped.
 */
package edu.stanford.TAP;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XML_Branch
{
  String tag;
  Vector attributes = new Vector();
  Vector children = new Vector();

  /**
   * Namespace URL to prefix, for the document being written: set when its top element is opened,
   * so that the elements written after it use the prefixes it declares.
   */
  static Hashtable declared = new Hashtable();

  public XML_Branch(String _tag)
  {
    tag = _tag;
  }

  public String GetTag() { return tag; }

  public Vector GetAttributes() { return attributes; }

  public Vector GetChildren() { return children; }

  /**
   * The value of the named attribute, or null.
   */
  public String FindAttribute(String name)
  {
    for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
      Attribute attr = (Attribute)e.nextElement();
      if (attr.name.equals(name))
        return attr.value;
    }
    return null;
  }

  public void AddAttribute(String name, String value)
  {
    attributes.addElement(new Attribute(name, value));
  }

  public void AddChild(XML_Leaf leaf)
  {
    children.addElement(leaf);
  }

  public void AddChild(XML_Branch branch)
  {
    children.addElement(branch);
  }

  /**
   * Writes the opening tag, without a line end. A top element declares rdf, rdfs and every
   * standard label besides its own xmlns attributes. An empty element is closed at once.
   */
  public StringBuffer OpenString(int indent, boolean top, boolean empty, StringBuffer buf)
  {
    if (top) {
      declared = new Hashtable();
      for (Enumeration e = Abbrev.namespaces.keys(); e.hasMoreElements(); ) {
        String label = (String)e.nextElement();
        declared.put(Abbrev.namespaces.get(label), label);
      }
      for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
        Attribute attr = (Attribute)e.nextElement();
        if (attr.name.startsWith("xmlns:"))
          declared.put(attr.value, attr.name.substring(6));
      }
    }

    StringBuffer xmlns = new StringBuffer();
    Indent(indent, buf).append('<').append(QualifiedName(tag, xmlns));
    if (xmlns.length() > 0)
      AppendAttribute(buf, "xmlns", xmlns.toString());

    if (top)
      for (Enumeration e = Abbrev.namespaces.keys(); e.hasMoreElements(); ) {
        String label = (String)e.nextElement();
        AppendAttribute(buf, "xmlns:" + label, (String)Abbrev.namespaces.get(label));
      }

    for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
      Attribute attr = (Attribute)e.nextElement();
      String name = attr.name.startsWith("xmlns") ? attr.name : QualifiedName(attr.name, null);
      AppendAttribute(buf, name, attr.value);
    }

    return buf.append(empty ? "/>" : ">");
  }

  /**
   * Writes the element with all its children, each line ended.
   */
  public StringBuffer ToString(int indent, boolean top, StringBuffer buf)
  {
    boolean branches = false;
    for (Enumeration e = children.elements(); e.hasMoreElements(); )
      branches |= (e.nextElement() instanceof XML_Branch);

    OpenString(indent, top, children.isEmpty(), buf);
    if (children.isEmpty())
      return buf.append('\n');

    if (branches)
      buf.append('\n');

    for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
      Object child = e.nextElement();
      if (child instanceof XML_Branch)
        ((XML_Branch)child).ToString(indent + 2, false, buf);
      else if (branches)
        Indent(indent + 2, buf).append(Escape(((XML_Leaf)child).text)).append('\n');
      else
        buf.append(Escape(((XML_Leaf)child).text));
    }

    return CloseString(branches ? indent : 0, buf).append('\n');
  }

  StringBuffer CloseString(int indent, StringBuffer buf)
  {
    return Indent(indent, buf).append("</").append(QualifiedName(tag, null)).append('>');
  }

  /**
   * The name as written: a vocabulary name or a URI in a declared namespace gets its prefix. A
   * URI in another namespace is written by its local part, and its namespace goes to xmlns, to be
   * declared as the element's default; without xmlns, it is dropped.
   */
  static String QualifiedName(String name, StringBuffer xmlns)
  {
    String label = (String)Abbrev.tags.get(name);
    if (label != null)
      return label + ":" + name;
    if (name.indexOf(':') < 0)
      return name;

    XML split = XML.SplitNamespace(name);
    String prefix = (String)declared.get(split.namespace);
    if (prefix != null)
      return prefix + ":" + split.tag;
    if (xmlns != null)
      xmlns.append(split.namespace);
    return split.tag;
  }

  static StringBuffer Indent(int indent, StringBuffer buf)
  {
    for (int i = 0; i < indent; i++)
      buf.append(' ');
    return buf;
  }

  static void AppendAttribute(StringBuffer buf, String name, String value)
  {
    buf.append(' ').append(name).append("=\"").append(Escape(value)).append('"');
  }

  static String Escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
