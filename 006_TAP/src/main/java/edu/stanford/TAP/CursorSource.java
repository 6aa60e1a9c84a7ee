/*
 * Declares the callback that hands a cursor its items one String at a time, on request.
 */
package edu.stanford.TAP;

public interface CursorSource
{
	/**
   * Returns the next item in the Cursor, as a String.
	 *
	 * @param cursor -- the Cursor to be queried.
	 * @return A String representing the next item in the Cursor.
   */
  String NextItem(Cursor cursor);
}
