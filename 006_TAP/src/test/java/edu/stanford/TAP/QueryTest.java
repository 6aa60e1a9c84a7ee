/*
 * Tests queries and changes on the KB_Memory built by ExportTest.Sample. The areas covered are
 * class walks, lexicon matching, Identify, GetData, subsumption, replace and remove, and saving
 * and loading. Items drains a cursor until Next returns null and then releases it. Flagged builds
 * a one-flag restriction through Restriction_XML.FromBranch; there, only the flags inverse,
 * includeSubClasses and includeSuperClasses are kept.
 */
package edu.stanford.TAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class QueryTest
{
  static List<String> Items(Cursor cur)
  {
    List<String> items = new ArrayList<String>();
    for (String item = cur.Next(); item != null; item = cur.Next())
      items.add(item);
    cur.Release();
    return items;
  }

  static Restriction Flagged(String arc, String target, String flag)
  {
    XML_Branch b = new XML_Branch(arc);
    b.AddChild(new XML_Leaf(target));
    b.AddAttribute(flag, "true");
    // With a null URL, no resource prefix is stripped; the leaf text becomes the string target.
    return Restriction_XML.FromBranch(b, null);
  }

  @Test
  public void AssertsAndWalksClasses()
  {
    KB_Memory kb = ExportTest.Sample();
    kb.Assert("Chemist", "subClassOf", "Scientist");
    kb.Assert("Ada", "type", "Scientist");
    kb.Assert("Thing", "type", "Node");
    // Eight sample assertions plus three calls give ten. Chemist is needed for IsSubClassOf at
    // 836, and HasAssertion matches exactly, so Thing is stored with type Resource. That leaves
    // the repeated Ada assertion as the call that adds nothing.
    assertEquals(10, kb.assertions.size());
    assertTrue(kb.HasAssertion("Thing", "type", "Resource"));

    // The nested address description gets a node of its own, reached by two GetTarget calls.
    String oid = kb.AssertDescription(Description_Simple.Parse("type Person; address (city Paris)"));
    assertTrue(kb.IsNewOid(oid));
    assertEquals("Paris", kb.GetTarget(kb.GetTarget(oid, "address"), "city"));

    // Ada is a Scientist, below Person and then Agent; Alan is only a Person, so he is not a
    // Scientist.
    assertTrue(kb.IsInstanceOf("Ada", "Agent"));
    assertFalse(kb.IsInstanceOf("Alan", "Scientist"));
    assertTrue(kb.IsSubClassOf("Chemist", "Agent"));
    assertTrue(kb.IsAncestor("Agent", "Ada"));
    assertFalse(kb.IsAncestor("Scientist", "Alan"));
    // Subclasses are listed downward from Agent, and superclasses upward from Chemist.
    assertEquals(List.of("Person", "Scientist", "Chemist"), Items(kb.EnumerateSubClasses("Agent")));
    assertEquals(List.of("Scientist", "Person", "Agent"), Items(kb.EnumerateSuperClasses("Chemist")));
  }

  @Test
  public void FindsNodes()
  {
    KB_Memory kb = ExportTest.Sample();
    kb.Assert("Junior", "label", "Alan Mathison Turing Junior");
    kb.Assert("Turing", "label", "Alan Turing");
    kb.Assert("Turing", "sortPriority", "5");
    // Turing and Alan share the label "Alan Turing", and Turing, which has a sortPriority, comes
    // first; Junior, whose label has other words between, comes last.
    assertEquals(List.of("Turing", "Alan", "Junior"), Items(kb.GetSortedLexiconMatches("alan turing")));
    Vector remaining = new Vector(List.of("Junior", "Alan"));
    // Turing is not in the remaining set, so it is dropped.
    assertEquals(List.of("Alan", "Junior"), Items(kb.GetLexiconMatchesConstrained("alan turing", remaining)));
    kb.Assert("Reversed", "label", "Turing Alan");
    // a label whose words stand closest, in the search's order, comes first
    assertEquals(List.of("Reversed", "Turing", "Alan", "Junior"), Items(kb.GetSortedLexiconMatches("turing alan")));

    Description d = new Description(null);
    d.AddRestriction(Flagged("type", "Agent", "includeSubClasses"));
    // the references of each subclass are added, so Ada, a Scientist and so a Person, comes twice
    assertEquals(List.of("Alan", "Ada", "Ada"), Items(kb.Identify(d)));
    d.AddArcTarget("knows", "Alan");
    // The added knows Alan restriction removes Alan from the results but not the second Ada.
    assertEquals(List.of("Ada", "Ada"), Items(kb.Identify(d)));
    d = new Description(null);
    d.AddRestriction(Flagged("knows", "Ada", "inverse"));
    // The inverse flag reads knows backwards, giving the nodes that Ada knows.
    assertEquals(List.of("Alan"), Items(kb.Identify(d)));
    // The term lovelace is matched against Ada's label word Lovelace.
    assertEquals(List.of("Ada"), Items(kb.Identify(Description_Simple.Parse("term lovelace; knows Alan"))));

    Vector data = kb.GetData(new Request(Description_Simple.Parse("oid Ada"), Description_Simple.Parse("label ; knows")));
    // There is one cursor for the identified node, then one for each requested property in order:
    // label, then knows.
    assertEquals(3, data.size());
    assertEquals(List.of("Ada"), Items((Cursor)data.elementAt(0)));
    assertEquals(List.of("Ada & <Lovelace>"), Items((Cursor)data.elementAt(1)));
    assertEquals(List.of("Alan"), Items((Cursor)data.elementAt(2)));
    data = kb.GetData(new Request(Description_Simple.Parse("oid Ada"), Description_Simple.Parse("Identify")));
    // Asking for Identify as the property gives only the node cursor.
    assertEquals(1, data.size());

    assertTrue(kb.IsSubset(Description_Simple.Parse("type Scientist; knows Alan"), Description_Simple.Parse("type Person")));
    // Scientist lies below Person, so the first description is within the second but not the
    // reverse.
    assertFalse(kb.IsSubset(Description_Simple.Parse("type Person"), Description_Simple.Parse("type Scientist")));
    Vector set = new Vector(List.of("Scientist", "Agent", "Person"));
    // Along subClassOf, Scientist and Person both lie below Agent, so only Agent is kept.
    assertEquals(List.of("Agent"), kb.SubsumeNodes("subClassOf", set));
  }

  @Test
  public void ChangesAssertions()
  {
    KB_Memory kb = ExportTest.Sample();
    KB_Memory copy = new KB_Memory();
    copy.Copy(kb);
    assertEquals(kb.assertions.size(), copy.assertions.size());

    assertEquals(1, kb.Replace("Ada", "knows", "Alan", "Grace"));
    // The first Replace returns 1 for the one assertion changed; after it, no knows Alan remains
    // to replace, so the second returns 0.
    assertEquals(0, kb.Replace("Ada", "knows", "Alan", "Grace"));
    assertEquals("Grace", kb.GetTarget("Ada", "knows"));
    kb.Assert("Ada", "label", "Countess");
    // Both label assertions are removed, the sample's and Countess.
    assertEquals(2, kb.RemoveSet("Ada", "label"));
    assertNull(kb.GetTarget("Ada", "label"));
    // RemoveNode drops every assertion that has the node as its source or its target.
    kb.RemoveNode("Alan");
    assertFalse(kb.HasNode("Alan") || kb.HasAssertion("Ada", "knows", "Alan"));
  }

  @Test
  public void SavesAndLoads() throws Exception
  {
    File file = File.createTempFile("saved-kb", ".ser");
    file.deleteOnExit();
    KB_Memory kb = ExportTest.Sample();
    // Save returns 0 here.
    assertEquals(0, kb.Save(new FileOutputStream(file)));
    KB loaded = KB.Load(file.getPath());
    // The URL comes back through KB_Memory.readObject, since KB itself is not serialized.
    assertEquals(ExportTest.TKB, loaded.GetURL());
    assertEquals(kb.assertions.size(), ((KB_Memory)loaded).assertions.size());
    assertTrue(loaded.HasAssertion("Ada", "knows", "Alan"));

    ByteArrayOutputStream reported = new ByteArrayOutputStream();
    // Error reports are captured in a buffer; the finally block restores System.err even if the
    // assert fails.
    Error.SetPrintStream(new PrintStream(reported, true));
    try {
      assertNull(KB.Load(new File(file.getParent(), "no-such-kb.ser").getPath()));
    } finally {
      Error.SetPrintStream(System.err);
    }
    assertTrue(reported.toString().startsWith("Failed to load KB at "));
  }
}
