/*
 * The text inside an XML element.
 */
package edu.stanford.TAP;

public class XML_Leaf
{
  String text;

  public XML_Leaf(String _text)
  {
    text = _text;
  }
}
