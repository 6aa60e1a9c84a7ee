/*
 * A knowledge base held in memory: a list of assertions (source, arc, target) in the order they
 * were made. Its cursors hold a copy of their items, so the KB may change while one is read. It
 * can be saved and loaded through KB.Save and KB.Load.
 */
package edu.stanford.TAP;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class KB_Memory extends KB implements Serializable
{
  static final int SOURCE = 0, ARC = 1, TARGET = 2;

  Vector assertions = new Vector();

  public void Shutdown()
  {
  }

  /**
   * A cursor over the given part of each assertion that matches the given values (null matches
   * any), each item once.
   */
  Cursor Select(int part, String source, String arc, String target)
  {
    Vector items = new Vector();
    for (int i = 0; i < assertions.size(); i++) {
      String[] a = (String[])assertions.elementAt(i);
      if (((source == null) || a[SOURCE].equals(source)) &&
          ((arc == null) || a[ARC].equals(arc)) &&
          ((target == null) || a[TARGET].equals(target)) &&
          !items.contains(a[part]))
        items.addElement(a[part]);
    }

    Cursor cur = new Cursor(this);
    for (int i = 0; i < items.size(); i++)
      cur.AddResult((String)items.elementAt(i));
    return cur;
  }

  public Cursor GetSources(String target, String arc) { return Select(SOURCE, null, arc, target); }

  public Cursor GetTargets(String source, String arc) { return Select(TARGET, source, arc, null); }

  public Cursor GetArcs(String source) { return Select(ARC, source, null, null); }

  public Cursor GetArcsIn(String target) { return Select(ARC, null, null, target); }

  /**
   * Every node: every source of some assertion, as HasNode has it.
   */
  public Cursor GetAllNodes() { return Select(SOURCE, null, null, null); }

  public boolean HasAssertion(String source, String arc, String target)
  {
    return IndexOf(source, arc, target) >= 0;
  }

  int IndexOf(String source, String arc, String target)
  {
    for (int i = 0; i < assertions.size(); i++) {
      String[] a = (String[])assertions.elementAt(i);
      if (a[SOURCE].equals(source) && a[ARC].equals(arc) && a[TARGET].equals(target))
        return i;
    }
    return -1;
  }

  public void AddAssertion(String subj, String pred, String obj)
  {
    assertions.addElement(new String[] { subj, pred, obj });
  }

  public void Unassert(String subj, String pred, String obj)
  {
    int i;
    while ((i = IndexOf(subj, pred, obj)) >= 0)
      assertions.removeElementAt(i);
  }

  public void RemoveNode(String nodename)
  {
    for (int i = assertions.size() - 1; i >= 0; i--) {
      String[] a = (String[])assertions.elementAt(i);
      if (a[SOURCE].equals(nodename) || a[TARGET].equals(nodename))
        assertions.removeElementAt(i);
    }
  }

  /**
   * The nodes whose lexical arcs hold every word of the label.
   */
  public Cursor GetLexiconMatches(String label)
  {
    Cursor nodes = GetAllNodes();
    Cursor cur = new Cursor(this);
    for (String node = nodes.Next(); node != null; node = nodes.Next())
      if (GetLexiconMatchArc(label, node) != null)
        cur.AddResult(node);
    nodes.Release();
    return cur;
  }

  /**
   * KB is not Serializable itself, so its URL is written here.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.defaultWriteObject();
    out.writeObject(GetURL());
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    SetURL((String)in.readObject());
  }
}
