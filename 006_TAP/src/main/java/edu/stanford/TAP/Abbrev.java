/*
 * The namespace labels used when writing XML. A standard label stands for a namespace URL
 * (rdf and rdfs are known from the start); a tag label names the namespace of a vocabulary tag,
 * so that "type" is written as rdf:type. Names in no known namespace get the KB's own.
 */
package edu.stanford.TAP;

import java.util.Enumeration;
import java.util.Hashtable;

public class Abbrev
{
  static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
  static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";

  /**
   * Label to namespace URL, for every standard label.
   */
  static Hashtable namespaces = new Hashtable();
  /**
   * Vocabulary tag to the label of its namespace.
   */
  static Hashtable tags = new Hashtable();

  static {
    namespaces.put("rdf", RDF);
    namespaces.put("rdfs", RDFS);

    String[] rdf = { "RDF", "Description", "about", "ID", "resource", "parseType", "type",
                     "Property", "li", "Seq", "Bag", "Alt", "value" };
    String[] rdfs = { "Class", "subClassOf", "subPropertyOf", "label", "comment", "Resource",
                      "Literal", "domain", "range", "seeAlso", "isDefinedBy" };

    for (int i = 0; i < rdf.length; i++)
      tags.put(rdf[i], "rdf");
    for (int i = 0; i < rdfs.length; i++)
      tags.put(rdfs[i], "rdfs");
  }

  public static void AddStdLabel(String url, String label)
  {
    namespaces.put(label, url);
  }

  public static void AddTagLabel(String tag, String label)
  {
    tags.put(tag, label);
  }

  /**
   * A KB without a URL writes its names unprefixed, so it needs no label; any other KB URL has
   * none of its own and is declared as tkb.
   */
  public static String GetKBLabel(String url)
  {
    return url.length() == 0 ? "" : null;
  }

  /**
   * The standard label of a namespace URL, or null.
   */
  public static String GetStdLabel(String url)
  {
    for (Enumeration e = namespaces.keys(); e.hasMoreElements(); ) {
      String label = (String)e.nextElement();
      if (namespaces.get(label).equals(url))
        return label;
    }
    return null;
  }

  /**
   * True for a plain name outside the vocabulary, which takes the KB's namespace.
   */
  public static boolean NeedsNamespace(String name)
  {
    return (name.indexOf(':') < 0) && (tags.get(name) == null);
  }
}
