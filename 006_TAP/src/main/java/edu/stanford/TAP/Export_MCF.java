/*
 * Writes a plain-text node listing for each serialized node: a "Node:" line, one "arc: target"
 * line per target with namespace prefixes removed from arc names, and a blank line. Output goes
 * straight to the stream, after the license lines written by StartSerialize.
 */
package edu.stanford.TAP;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Export methods to export a TAP KB fragment to MCF.
 * 
 */
public class Export_MCF extends Export
{

  private void printLicense()
  {
    try {
      // A write failure is reported once and the remaining license lines are skipped; the export
      // continues.
      for (int i = 0; i < license.length; i++)
        os.write((license[i] + "\n").getBytes());
    }
    catch (IOException e) {
      Error.Report("failed to write output file", e);
    }
  }

  /**
   * Set by StartSerialize; SerializeOne writes through it, so StartSerialize must come first.
   */
  OutputStream os = null;

  public void StartSerialize(KB kb, Object ioOutput)
  {
    os = (OutputStream)ioOutput;
    printLicense();
  }

  public void SerializeOne(KB kb, String nodeid)
  {
    try {
      os.write(("Node: " + nodeid + "\n").getBytes());

      Cursor arcs = kb.GetArcs(nodeid);

      for (String arc = arcs.Next(); arc != null; arc = arcs.Next()) {
        // strip the namespace part of the arc name
        String shortArc = arc;
        // Cuts after the last '/' and then after the last '#', so "a/b#c" becomes "c" and "x#y"
        // becomes "y".
        int lastslash = shortArc.lastIndexOf('/');
        if (lastslash != -1) 
          shortArc = shortArc.substring(lastslash + 1);
        
        int lasthash = shortArc.lastIndexOf('#');
        if (lasthash != -1)
          shortArc = shortArc.substring(lasthash + 1);

        Cursor arctargs = kb.GetTargets(nodeid, arc);
        String targ = arctargs.Next();

        while (targ != null) {
          // Values of lexicon arcs, and targets that are not nodes in the KB, are quoted so they
          // read as literals, not node references.
          if (kb.IsLexiconArc(arc) || !kb.HasNode(targ))
            targ = "\"" + targ + "\"";

          os.write((shortArc + ": " + targ + "\n").getBytes());
          targ = arctargs.Next();
        }

        arctargs.Release();
      }

      arcs.Release();

      // The blank line ends each node's block.
      os.write("\n".getBytes());
    }
    catch (IOException e) {
      Error.Report("failed to write output file", e);
    }
  }

  public Object EndSerialize()
  {
    return null;
  }

  public static void DoSerializeNode(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_MCF().SerializeNode(out, oneKB, nodeid);
  }

  public static void DoSerializeCursor(OutputStream out, Cursor cur)
  {
    new Export_MCF().SerializeCursor(out, cur);
  }

  public static void DoSerializeTree(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_MCF().SerializeTree(out, oneKB, nodeid);
  }

  public static void DoSerializeClasses(OutputStream out, KB oneKB, String nodeid)
  {
    new Export_MCF().SerializeClasses(out, oneKB, nodeid);
  }

  public static void DoSerialize(OutputStream out, KB oneKB)
  {
    new Export_MCF().Serialize(out, oneKB);
  }
}
