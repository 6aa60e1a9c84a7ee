/*
 * Declares the callback an owner of cursors implements so it can be told that a cursor is finished
 * with.
 */
package edu.stanford.TAP;

public interface CursorRelease
{
	/**
	 * Notifies this object that the given cursor is no longer being used.
	 *
	 * @param cursor -- the Cursor to be released.
	 * @return A String supplied by the implementation.
	 */
	String ReleaseCursor(Cursor cursor);
}
