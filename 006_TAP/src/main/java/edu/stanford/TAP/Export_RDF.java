/*
 * Serializes nodes as RDF/XML. StartSerialize writes the XML header, the license and the opening
 * RDF tag. Each SerializeOne builds a Description holding the node's oid and its arcs, with
 * namespaces added where Abbrev says they are needed, then turns it into an XML element through
 * Description_XML.RDF_ToBranch and writes it at once. Export_DAML reuses the node writing and
 * changes only the opening.
 */
package edu.stanford.TAP;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Export methods to export a TAP KB fragment to RDF.
 * 
 */
public class Export_RDF extends Export_XML
{
  /**
   * KB URL captured at start; "" when the KB has none.
   */
  String url = null;

  public void StartSerialize(KB kb, Object ioOutput)
  {
    url = kb.GetURL();

    if (url == null) url = "";

    os = (OutputStream)ioOutput;

    try {
      os.write((XML.header + "\n").getBytes());
      printLicense();
      top = new XML_Branch("RDF");

      // xmlns:tkb is added only when the URL has no registered KB or standard label.
      String lab = Abbrev.GetKBLabel(url);

      if ((lab == null) && (Abbrev.GetStdLabel(url) == null))
        top.AddAttribute("xmlns:tkb", url);

      String s = top.OpenString(0, true, false, new StringBuffer()).toString();

      os.write((s + "\n").getBytes());
    }
    catch (IOException e) {
      Error.Report("Failed to write to file", e);
    }
  }

  public void SerializeOne(KB kb, String nodeid)
  {
    Description descr = new Description(null);

    String id = nodeid;
    // The oid is added first, so RDF_ToBranch renders it as the element's about or ID attribute.
    if (Abbrev.NeedsNamespace(nodeid))
      id = kb.AddNamespace(nodeid);

    descr.AddArcTarget("oid", id);

    Cursor arcs = kb.GetArcs(nodeid);

    for (String arc = arcs.Next(); arc != null; arc = arcs.Next()) {
      Cursor arctargs = kb.GetTargets(nodeid, arc);

      String fullArc = arc;
      if (Abbrev.NeedsNamespace(arc))
        fullArc = kb.AddNamespace(arc);

      for (String targ = arctargs.Next(); targ != null; targ = arctargs.Next()) {
        // Stored oid arcs are skipped because the node's own id was already added above.
        if (!arc.equals("oid")) {
          String fullTarg = targ;
          // A target gets a namespace only when it refers to a resource: the arc is not a lexicon
          // arc, and the target is a KB node or the value of a type or subClassOf arc. Literal
          // strings stay as they are.
          if (!kb.IsLexiconArc(arc) && 
              (kb.HasNode(targ) || arc.equals("type") || arc.equals("subClassOf")) &&
              (Abbrev.NeedsNamespace(targ))) {
            fullTarg = kb.AddNamespace(targ);
          }

          descr.AddArcTarget(fullArc, fullTarg);
        }
      }

      arctargs.Release();
    }

    arcs.Release();

    XML_Branch branch = Description_XML.RDF_ToBranch(descr);
    // The element is added to top and also written to the stream immediately, so top keeps every
    // node written during the run.
    top.AddChild(branch);
    String s = branch.ToString(2, false, new StringBuffer()).toString();

    try {
      os.write(s.getBytes());
    }
    catch (IOException e) {
      Error.Report("Failed to write to file", e);
    }
  }

  public static void DoSerializeNode(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_RDF().SerializeNode(out, oneKB, nodeid);
  }

  public static void DoSerializeCursor(OutputStream out, Cursor cur)
  {
    new Export_RDF().SerializeCursor(out, cur);
  }

  public static void DoSerializeTree(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_RDF().SerializeTree(out, oneKB, nodeid);
  }

  public static void DoSerializeClasses(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_RDF().SerializeClasses(out, oneKB, nodeid);
  }

  public static void DoSerialize(OutputStream out, KB oneKB)
  {
    new Export_RDF().Serialize(out, oneKB);
  }
}
