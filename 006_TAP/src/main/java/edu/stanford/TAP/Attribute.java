/*
 * One attribute of an XML element.
 */
package edu.stanford.TAP;

public class Attribute
{
  public String name;
  public String value;

  public Attribute(String _name, String _value)
  {
    name = _name;
    value = _value;
  }
}
