/*
 * Iterates over the items of a query, one String at a time. Its parts are read in the order they
 * were added: single results, data sources asked item by item, and other cursors, including those
 * that an output filter adds while this cursor is read. Every item, those of added cursors
 * included, passes each output filter in turn and is dropped where one returns null.
 */
package edu.stanford.TAP;

import java.util.Hashtable;
import java.util.Vector;

public class Cursor
{
  KB kb;
  Vector parts = new Vector();
  int pos = 0;
  Vector filters = new Vector();
  /**
   * The nodes that RestrictNodes keeps, or null to keep every item.
   */
  Hashtable allowed = null;

  public Cursor(KB _kb)
  {
    kb = _kb;
  }

  public KB GetKnowledgeBase() { return kb; }

  public void AddResult(String item)
  {
    parts.addElement(item);
  }

  public void AddDataSource(CursorSource source)
  {
    parts.addElement(source);
  }

  public void AddCursor(Cursor cursor)
  {
    parts.addElement(cursor);
  }

  public void AddOutputFilter(CursorFilter filter)
  {
    filters.addElement(filter);
  }

  public void RestrictNodes(Vector nodes)
  {
    allowed = new Hashtable();
    for (int i = 0; i < nodes.size(); i++)
      allowed.put(nodes.elementAt(i), nodes.elementAt(i));
  }

  /**
   * Returns the next item that passes the restriction and the filters, or null at the end.
   */
  public String Next()
  {
    String item;

    while ((item = NextPart()) != null) {
      if ((allowed != null) && (allowed.get(item) == null))
        continue;

      for (int i = 0; (item != null) && (i < filters.size()); i++)
        item = ((CursorFilter)filters.elementAt(i)).FilterItem(this, item);

      if (item != null)
        return item;
    }

    return null;
  }

  /**
   * Reads the parts in order. An added cursor gives its parts' items to this cursor, whose own
   * filters see them, so a filter that adds a cursor here is not run twice for one item.
   */
  String NextPart()
  {
    while (pos < parts.size()) {
      Object part = parts.elementAt(pos);
      String item;

      if (part instanceof String) {
        pos++;
        return (String)part;
      } else if (part instanceof Cursor)
        item = ((Cursor)part).NextPart();
      else
        item = ((CursorSource)part).NextItem(this);

      if (item != null)
        return item;

      pos++;
    }

    return null;
  }

  /**
   * Ends the use of this cursor and of the cursors added to it.
   */
  public void Release()
  {
    for (int i = 0; i < parts.size(); i++)
      if (parts.elementAt(i) instanceof Cursor)
        ((Cursor)parts.elementAt(i)).Release();

    parts.removeAllElements();
    pos = 0;
  }
}
