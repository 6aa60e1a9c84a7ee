/*
 * Tests the two ways a Description is read and written. One is the semicolon text form of
 * Description_Simple, with nesting in parentheses. The other is XML: the Element helper builds an
 * element tree, Description_XML reads it against a document URL, and the result is written back
 * both as RDF and as a plain Resource element.
 */
package edu.stanford.TAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DescriptionTest
{
  @Test
  public void ParsesSimpleDescriptions()
  {
    // Restrictions are split at ';', a parenthesized target becomes a nested Description, and a
    // bare arc such as i or j is kept with no value.
    Description d = Description_Simple.Parse("a b; c (d e; f (g h)); i ; j");
    assertEquals("b", d.GetRestrictionValue("a"));
    Description c = (Description)d.GetRestrictionValue("c");
    assertEquals("e", c.GetRestrictionValue("d"));
    assertEquals("h", ((Description)c.GetRestrictionValue("f")).GetRestrictionValue("g"));
    assertTrue(d.HasRestriction("i") && d.HasRestriction("j"));
    assertNull(d.GetRestrictionValue("i"));
    assertEquals("string", d.GetRestriction("a").GetTargetType());
    assertEquals("description", d.GetRestriction("c").GetTargetType());
  }

  /**
   * Branch and leaf arguments become children in the order given; every other argument must be a
   * String "name=value", split at '=', and becomes an attribute.
   */
  static XML_Branch Element(String tag, Object... children)
  {
    XML_Branch b = new XML_Branch(tag);
    for (Object child : children)
      if (child instanceof XML_Branch) b.AddChild((XML_Branch)child);
      else if (child instanceof XML_Leaf) b.AddChild((XML_Leaf)child);
      else b.AddAttribute(((String)child).split("=")[0], ((String)child).split("=")[1]);
    return b;
  }

  @Test
  public void ReadsAndWritesXML()
  {
    // One element per case: an ID, a typed child element, a resource reference with a flag, a
    // parseType=Resource block and a parseType=Collection list.
    XML_Branch xml = Element("Description", "ID=ada", "name=Ada",
      Element("type", Element("Class", "ID=Agent")),
      Element("knows", "resource=http://kb.example/doc#alan", "inverse=true"),
      Element("address", "parseType=Resource", Element("city", new XML_Leaf("Paris"))),
      Element("friends", "parseType=Collection",
        Element("Person", "ID=carol"), Element("Person", "ID=dave")));
    Description d = Description_XML.FromBranch(xml, "http://kb.example/doc");

    assertEquals("ada", d.GetRestrictionValue("oid"));
    assertEquals("Ada", d.GetRestrictionValue("name"));
    assertEquals("Agent", ((Description)d.GetRestrictionValue("type")).GetRestrictionValue("oid"));
    assertEquals("alan", d.GetRestrictionValue("knows"));
    assertTrue(d.GetRestriction("knows").IsFlagSet("inverse"));
    assertEquals("Paris", ((Description)d.GetRestrictionValue("address")).GetRestrictionValue("city"));
    Description list = (Description)d.GetRestrictionValue("friends");
    assertEquals("List", list.GetRestrictionValue("type"));
    assertEquals("carol", ((Description)list.GetRestrictionValue("item")).GetRestrictionValue("oid"));
    // The list's set holds three restrictions: the type, plus the two items for carol and dave.
    assertEquals(2, list.GetRestrictionSet().size() - 1);

    XML_Branch rdf = Description_XML.RDF_ToBranch(d);
    assertEquals("Agent", rdf.GetTag());
    assertEquals("ada", rdf.FindAttribute("ID"));
    // With top false, OpenString keeps the XML_Branch.declared table of the last document opened,
    // so prefixes depend on it.
    String text = rdf.ToString(0, false, new StringBuffer()).toString();
    // Export_DAML writes Class in its own namespace from then on, so the prefix is left open
    assertTrue(text, text.startsWith("<Agent rdf:ID=\"ada\">\n  <rdf:type>\n    <"));
    assertTrue(text, text.contains(":Class rdf:ID=\"Agent\"/>\n"));
    // "alan" has no scheme before a colon, so RDF_ToBranch writes it as text rather than as a
    // resource attribute.
    assertTrue(text, text.contains("  <knows inverse=\"true\">alan</knows>\n"));
    assertTrue(text, text.contains("  <address>\n    <rdf:Description>\n      <city>Paris</city>\n"));

    XML_Branch plain = Description_XML.ToBranch(Description_Simple.Parse("oid x; type Person; type Place"));
    assertEquals("Person", Description_Simple.Parse("type Person").GetRestrictionValue("rdf:type"));
    assertEquals("Resource", plain.GetTag());
    assertEquals("x", plain.FindAttribute("ID"));
    // The two type arcs are the only children, since the oid goes to the ID attribute.
    assertEquals(2, plain.GetChildren().size());
  }
}
