/*
 * Holds a description as an ordered list of Restriction objects, each pairing an arc label with a
 * target. Restrictions are appended directly or built from an arc and target. Lookups scan the
 * list in insertion order and match the first restriction whose arc equals the given label.
 */
package edu.stanford.TAP;

import java.util.Enumeration;
import java.util.Vector;

public class Description
{
  /**
   * Shared with the caller: the constructor keeps the passed Vector itself, and GetRestrictionSet
   * returns that same Vector.
   */
  Vector restrictions;

  public Description(Vector _restrictions)
  {
    if (_restrictions != null)
      restrictions = _restrictions;
    else
      restrictions = new Vector();
  }

  public void AddArcTarget(String arc, Object target)
  {
    AddRestriction(new Restriction(arc, target));
  }

  public void AddRestriction(Restriction res)
  {
    restrictions.addElement(res);
  }

  public Vector GetRestrictionSet() { return restrictions; }
  
  public boolean HasRestriction(String label)
  { 
    boolean foundit = false;

    // Only the label is passed through Restriction.replaceAbbrs; the stored arcs are compared
    // exactly as GetArc returns them, with case-sensitive equals.
    label = Restriction.replaceAbbrs(label);

    for (Enumeration e = restrictions.elements(); e.hasMoreElements(); ) {
      Restriction res = (Restriction)e.nextElement();

      String arc = res.GetArc();
      // Duplicate arcs are allowed in the list, but this and the two lookups below only ever see
      // the first one added.
      if (arc.equals(label)) {
        foundit = true;
        break;
      }
    }

    return foundit;
  }
  
  public Restriction GetRestriction(String label)
  { 
    Restriction result = null;

    label = Restriction.replaceAbbrs(label);

    for (Enumeration e = restrictions.elements(); e.hasMoreElements(); ) {
      Restriction res = (Restriction)e.nextElement();

      String arc = res.GetArc();
      if (arc.equals(label)) {
        result = res;
        break;
      }
    }

    return result;
  }

  public Object GetRestrictionValue(String label)
  { 
    Object result = null;

    label = Restriction.replaceAbbrs(label);

    for (Enumeration e = restrictions.elements(); e.hasMoreElements(); ) {
      Restriction res = (Restriction)e.nextElement();

      String arc = res.GetArc();
      if (arc.equals(label)) {
        result = res.GetTarget();
        break;
      }
    }

    return result;
  }
}
