/*
 * Writes DAML as RDF/XML with the DAML namespace registered. It repeats the RDF start step rather
 * than calling it, adding DAML abbreviations and an Ontology header element, and keeps the RDF
 * node writing inherited from Export_RDF.
 */
package edu.stanford.TAP;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Export methods to export a TAP KB fragment to DAML.
 * 
 */
public class Export_DAML extends Export_RDF
{

  @Override
	public void StartSerialize(KB kb, Object ioOutput)
  {
    os = (OutputStream)ioOutput;

    url = kb.GetURL();
    // A missing KB URL becomes an empty string, so the Abbrev lookups below never receive null.
    if (url == null) url = "";

    try {
      os.write((XML.header + "\n").getBytes());
      printLicense();

      // The DAML prefix and its subClassOf and Class tags are registered before any element is
      // written, so later output can use them.
      Abbrev.AddStdLabel("http://www.daml.org/2001/03/daml+oil#", "daml");
      Abbrev.AddTagLabel("subClassOf", "daml");
      Abbrev.AddTagLabel("Class", "daml");

      top = new XML_Branch("RDF");

      String lab = Abbrev.GetKBLabel(url);

      // The tkb namespace is declared only when the KB URL has no registered KB or standard label.
      if ((lab == null) && (Abbrev.GetStdLabel(url) == null))
        top.AddAttribute("xmlns:tkb", url);

      // Only the opening RDF tag is written here. top stays open in memory so that nodes can be
      // added to it.
      String s = top.OpenString(0, true, false, new StringBuffer()).toString();

      os.write((s + "\n").getBytes());

      XML_Branch ontology = new XML_Branch("Ontology");
      XML_Branch comment = new XML_Branch("comment");
      ontology.AddChild(comment);
      // An empty about value refers to the document itself, following the RDF convention.
      ontology.AddAttribute("about", "");
      comment.AddChild(new XML_Leaf("This is a TAP KB exported in DAML."));

      s = ontology.ToString(2, false, new StringBuffer()).toString();
      os.write(s.getBytes());
    }
    catch (IOException e) {
      Error.Report("Failed to write to file", e);
    }
  }

  public static void DoSerializeNode(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_DAML().SerializeNode(out, oneKB, nodeid);
  }

  public static void DoSerializeCursor(OutputStream out, Cursor cur)
  {
    new Export_DAML().SerializeCursor(out, cur);
  }

  public static void DoSerializeTree(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_DAML().SerializeTree(out, oneKB, nodeid);
  }

  public static void DoSerializeClasses(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_DAML().SerializeClasses(out, oneKB, nodeid);
  }

  public static void DoSerialize(OutputStream out, KB oneKB)
  {
    new Export_DAML().Serialize(out, oneKB);
  }
}
