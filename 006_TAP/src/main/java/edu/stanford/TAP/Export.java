/*
 * Defines the export protocol. A subclass opens the output in StartSerialize, writes one node per
 * SerializeOne call, and finishes in EndSerialize, whose result is passed back. The public
 * Serialize methods fix that call order and differ only in which nodes they feed to SerializeOne:
 * a single node, a cursor's nodes, a subclass and instance tree, or every node in the KB. Each of
 * them records the KB first, so subclasses can read it back through GetCurrentKB.
 */
package edu.stanford.TAP;

import java.util.Hashtable;

/**
 * An abstract class implementing the common functionality used for
 * exporting TAP KB fragments.
 * 
 */
abstract public class Export
{
  /**
   * License lines that a subclass may write at the start of its output.
   */
  public static String[] license = { "TAP KB Fragment. Made available under the TAP KB Open License. Please",
                                     "see http://kb.example/license.html" };
  KB kb;

  /**
   * Called once before any SerializeOne; ioOutput is whatever sink the subclass casts it to.
   */
  public abstract void StartSerialize(KB kb, Object ioOutput);
  public abstract void SerializeOne(KB kb, String nodeid);
  /**
   * Called once after the last node; its value is what each Serialize method returns.
   */
  public abstract Object EndSerialize();
  
  public void SetCurrentKB(KB _kb)
  {
    kb = _kb;
  }
  
  public KB GetCurrentKB()
  {
    return kb;
  }


  public Object SerializeNode(Object ioOutput, KB kb, String nodeid)
  {
    SetCurrentKB(kb);
    StartSerialize(kb, ioOutput);

    SerializeOne(kb, nodeid);

    return EndSerialize();
  }


  /**
   * Writes each node returned by the cursor to the given output, then releases the cursor.
	 *
	 * @param ioOutput an Object representing the file, vector, iostream etc. to receive the output.
	 * @param cur the Cursor holding a list of Strings representing nodes in the KB.
   * @return the result of EndSerialize.
   */
  public Object SerializeCursor(Object ioOutput, Cursor cur)
  {
    KB kb = cur.GetKnowledgeBase();
    SetCurrentKB(kb);
    StartSerialize(kb, ioOutput);

    String node = cur.Next();

    while (node != null) {
      SerializeOne(kb, node);
      node = cur.Next();
    }

    // The cursor is released before EndSerialize and only on this normal path; an exception thrown
    // by SerializeOne skips the release.
    cur.Release();
    return EndSerialize();
  }

  /**
   * Depth-first walk. visited, keyed by node id, stops repeats and cycles, so a node reachable
   * along several subClassOf or type paths is written once. Each node is serialized before the
   * nodes kb.GetSources returns for it under subClassOf and then, if instances is set, under type.
   */
  private void _DoTree(KB kb, String nodeid, boolean instances, Hashtable visited)
  {
    if (visited.get(nodeid) != null)
      return;

    // The node is marked before recursing, so a cycle back to it returns at once instead of
    // recursing without end.
    visited.put(nodeid, nodeid);

    SerializeOne(kb, nodeid);

    Cursor arcs = kb.GetSources(nodeid, "subClassOf");

    for (String node = arcs.Next(); node != null; node = arcs.Next())
      if (!node.equals(nodeid))
        _DoTree(kb, node, instances, visited);

    arcs.Release();

    if (instances) {
      Cursor types = kb.GetSources(nodeid, "type");

      String node = types.Next();

      while (node != null) {
        if (!node.equals(nodeid))
          _DoTree(kb, node, instances, visited);
        node = types.Next();
      }

      types.Release();
    }
  }

  /**
   * Writes the data tree rooted at the given node in the given kb to the given output.
	 *
	 * @param ioOutput an Object representing the file, vector, iostream etc. to receive the output.
	 * @param kb the KnowledgeBase to be used for the write.
   * @return the result of EndSerialize.
   */
  public Object SerializeTree(Object ioOutput, KB kb, String nodeid)
  {
    SetCurrentKB(kb);
    StartSerialize(kb, ioOutput);
    // true also follows type arcs, so instances are exported along with classes.
    _DoTree(kb, nodeid, true, new Hashtable());
    return EndSerialize();
  }

  /**
   * Writes the data classes rooted at the given node in the given kb to the given output.
	 *
	 * @param ioOutput an Object representing the file, vector, iostream etc. to receive the output.
	 * @param kb the KnowledgeBase to be used for the write.
   * @return the result of EndSerialize.
   */
  public Object SerializeClasses(Object ioOutput, KB kb, String nodeid)
  {
    SetCurrentKB(kb);
    StartSerialize(kb, ioOutput);
    // false follows only subClassOf, so the export holds class nodes alone.
    _DoTree(kb, nodeid, false, new Hashtable());
    return EndSerialize();
  }

  /**
   * Writes all the data in the given kb to the given output.
	 *
	 * @param ioOutput an Object representing the file, vector, iostream etc. to receive the output.
	 * @param kb the KnowledgeBase to be used for the write.
   * @return the result of EndSerialize.
   */
  public Object Serialize(Object ioOutput, KB kb)
  {
    return SerializeCursor(ioOutput, kb.GetAllNodes());
  }
}
