/*
 * Runs every exporter on the small KB_Memory built by Sample. The exporters are MCF text, RDF and
 * DAML XML, and copying into another KB. For each one it exports a single node, a class with what
 * lies below it, the classes alone, a cursor's items and the whole KB. The Nodes helpers give node
 * names in order, from MCF text or from a KB. Ids parses the XML output and returns the about URI
 * of each element below the top one.
 */
package edu.stanford.TAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExportTest
{
  /**
   * TKB is the KB's URL, and the exported XML must bind it to the tkb prefix; RDF is the standard
   * RDF syntax namespace.
   */
  static final String TKB = "http://kb.example/tap#";
  static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

  /** Agent <- Person <- Scientist; Ada is a Scientist who knows Alan, a Person. */
  static KB_Memory Sample()
  {
    // Eight assertions. Since GetAllNodes lists sources in order of first appearance, the node
    // order is Agent, Person, Scientist, Ada, Alan.
    KB_Memory kb = new KB_Memory();
    kb.SetURL(TKB);
    kb.Assert("Agent", "type", "Class");
    kb.Assert("Person", "subClassOf", "Agent");
    kb.Assert("Scientist", "subClassOf", "Person");
    kb.Assert("Ada", "type", "Scientist");
    kb.Assert("Ada", "label", "Ada & <Lovelace>");
    kb.Assert("Ada", "knows", "Alan");
    kb.Assert("Alan", "type", "Person");
    kb.Assert("Alan", "label", "Alan Turing");
    return kb;
  }

  static List<String> Nodes(String mcf)
  {
    List<String> nodes = new ArrayList<String>();
    // Each MCF record starts with a "Node: " line; substring(6) drops that six-character prefix.
    for (String line : mcf.split("\n"))
      if (line.startsWith("Node: ")) nodes.add(line.substring(6));
    return nodes;
  }

  /** The rdf:about of each element below the top (each oid is a full URI), checking header, license and namespaces. */
  static List<String> Ids(ByteArrayOutputStream out) throws Exception
  {
    String text = out.toString();
    assertTrue(text.startsWith(XML.header + "\n<!-- " + Export.license[0] + " -->"));
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, getNamespaceURI and getAttributeNS would not resolve the rdf
    // prefix.
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    Element top = doc.getDocumentElement();
    assertEquals(RDF, top.getNamespaceURI());
    assertEquals(TKB, top.getAttribute("xmlns:tkb"));
    List<String> ids = new ArrayList<String>();
    // Elements named Ontology are left out, so only node elements are counted.
    for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && !((Element)n).getLocalName().equals("Ontology"))
        ids.add(((Element)n).getAttributeNS(RDF, "about"));
    return ids;
  }

  @Test
  public void ExportsMCF()
  {
    KB kb = Sample();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Export_MCF.DoSerializeNode(out, kb, "Ada");
    // The two license lines come first. The label is quoted while the node reference Alan is not,
    // and a blank line ends the record.
    assertEquals(Export.license[0] + "\n" + Export.license[1] + "\n"
                 + "Node: Ada\ntype: Scientist\nlabel: \"Ada & <Lovelace>\"\nknows: Alan\n\n", out.toString());

    out.reset();
    Export_MCF.DoSerializeTree(out, kb, "Person");
    // The tree below Person holds its subclass Scientist and the instances Ada and Alan; the class
    // export at 718 leaves instances out.
    assertEquals(List.of("Person", "Scientist", "Ada", "Alan"), Nodes(out.toString()));
    out.reset();
    Export_MCF.DoSerializeClasses(out, kb, "Agent");
    assertEquals(List.of("Agent", "Person", "Scientist"), Nodes(out.toString()));
    out.reset();
    // Select matches the type target exactly, so Ada, typed Scientist, is not a source here; only
    // Alan is.
    Export_MCF.DoSerializeCursor(out, kb.GetSources("Person", "type"));
    assertEquals(List.of("Alan"), Nodes(out.toString()));
    out.reset();
    Export_MCF.DoSerialize(out, kb);
    // The whole KB gives all five nodes, in first-assertion order.
    assertEquals(List.of("Agent", "Person", "Scientist", "Ada", "Alan"), Nodes(out.toString()));
  }

  @Test
  public void ExportsRDFAndDAML() throws Exception
  {
    KB kb = Sample();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Export_RDF.DoSerializeNode(out, kb, "Ada");
    assertEquals(List.of(TKB + "Ada"), Ids(out));
    // The label is escaped by XML_Branch.Escape. The knows target is a full URI, so it is written
    // as an rdf:resource attribute.
    assertTrue(out.toString().contains("<tkb:Scientist rdf:about=\"" + TKB + "Ada\">\n"
                                       + "    <rdfs:label>Ada &amp; &lt;Lovelace&gt;</rdfs:label>\n"
                                       + "    <tkb:knows rdf:resource=\"" + TKB + "Alan\"/>\n"));

    out.reset();
    Export_RDF.DoSerializeTree(out, kb, "Person");
    assertEquals(List.of(TKB + "Person", TKB + "Scientist", TKB + "Ada", TKB + "Alan"), Ids(out));
    out.reset();
    Export_RDF.DoSerializeCursor(out, kb.GetSources("Person", "type"));
    assertEquals(List.of(TKB + "Alan"), Ids(out));

    out.reset();
    Export_DAML.DoSerializeClasses(out, kb, "Agent");
    assertEquals(List.of(TKB + "Agent", TKB + "Person", TKB + "Scientist"), Ids(out));
    assertTrue(out.toString().contains("<daml:subClassOf rdf:resource=\"" + TKB + "Agent\"/>"));
    assertTrue(out.toString().contains("This is a TAP KB exported in DAML."));
    out.reset();
    Export_DAML.DoSerialize(out, kb);
    // The whole KB in DAML gives one element per node, five in all.
    assertEquals(5, Ids(out).size());
  }

  @Test
  public void CopiesIntoAnotherKB()
  {
    KB_Memory kb = Sample();
    KB_Memory dest = new KB_Memory();
    Export_CopyTree.DoSerializeClasses(dest, kb, "Person");
    // This uses the KB overload of Nodes, which reads the destination's GetAllNodes.
    assertEquals(List.of("Person", "Scientist"), Nodes(dest));
    Export_CopyTree.DoSerializeNode(dest, kb, "Ada");
    Export_CopyTree.DoSerializeCursor(dest, kb.GetSources("Person", "type"));
    assertEquals(List.of("Person", "Scientist", "Ada", "Alan"), Nodes(dest));
    assertTrue(dest.HasAssertion("Ada", "knows", "Alan"));

    dest = new KB_Memory();
    Export_CopyTree.DoSerializeTree(dest, kb, "Scientist");
    assertEquals(List.of("Scientist", "Ada"), Nodes(dest));
    Export_CopyTree.DoSerialize(dest, kb);
    // The Scientist tree was copied into dest first, yet the sizes match, so no assertion is
    // stored twice.
    assertEquals(kb.assertions.size(), dest.assertions.size());
  }

  static List<String> Nodes(KB kb)
  {
    List<String> nodes = new ArrayList<String>();
    Cursor cur = kb.GetAllNodes();
    for (String node = cur.Next(); node != null; node = cur.Next())
      nodes.add(node);
    return nodes;
  }
}
