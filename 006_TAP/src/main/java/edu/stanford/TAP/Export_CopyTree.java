/*
 * Exports by copying: every arc and target of each visited node is asserted into a destination KB
 * passed as the output object. It uses the Export traversals unchanged, and the static helpers
 * give each copy a fresh instance with its own destination.
 */
package edu.stanford.TAP;

public class Export_CopyTree extends Export
{ 
  /**
   * Set per run by StartSerialize. SerializeOne relies on StartSerialize having been called first.
   */
  KB destkb = null;

  public void StartSerialize(KB kb, Object ioOutput)
  {
    destkb = (KB)ioOutput;
  }

  public void SerializeOne(KB kb, String nodeid)
  {
    Cursor arcs = kb.GetArcs(nodeid);

    // The arcs cursor and each targets cursor are released after use. Any arc with no targets adds
    // nothing to the destination.
    for (String arc = arcs.Next(); arc != null; arc = arcs.Next()) {
      Cursor targets = kb.GetTargets(nodeid, arc);
      for (String targ = targets.Next(); targ != null; targ = targets.Next()) {
        destkb.Assert(nodeid, arc, targ);
      }
      targets.Release();
    }

    arcs.Release();
  }

  /**
   * Copying has no product beyond the destination KB, so the result is null.
   */
  public Object EndSerialize()
  {
    return null;
  }

  public static void DoSerializeNode(KB dest, KB oneKB, String nodeid)
  {
    new Export_CopyTree().SerializeNode(dest, oneKB, nodeid);
  }

  public static void DoSerializeCursor(KB dest, Cursor cur)
  {
    new Export_CopyTree().SerializeCursor(dest, cur);
  }

  public static void DoSerializeTree(KB dest, KB oneKB, String nodeid)
  {
    new Export_CopyTree().SerializeTree(dest, oneKB, nodeid);
  }

  public static void DoSerializeClasses(KB dest, KB oneKB, String nodeid)
  {
    new Export_CopyTree().SerializeClasses(dest, oneKB, nodeid);
  }

  public static void DoSerialize(KB dest, KB oneKB)
  {
    new Export_CopyTree().Serialize(dest, oneKB);
  }
}
