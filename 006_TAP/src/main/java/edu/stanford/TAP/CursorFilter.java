/*
 * Declares the output filter of a cursor: each item passes through it and may be changed or
 * dropped.
 */
package edu.stanford.TAP;

public interface CursorFilter
{
  /**
   * Returns the item to give out, or null to drop it.
   *
   * @param cursor -- the Cursor being read.
   * @param item -- the item read.
   */
  String FilterItem(Cursor cursor, String item);
}
