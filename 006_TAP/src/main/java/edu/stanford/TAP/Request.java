/*
 * A query for KB.GetData: the description of the node wanted and, optionally, the properties to
 * fetch for it.
 */
package edu.stanford.TAP;

public class Request
{
  Description description;
  Description properties;

  public Request(Description _description, Description _properties)
  {
    description = _description;
    properties = _properties;
  }

  public Description GetDescription() { return description; }

  public Description GetProperties() { return properties; }

  /**
   * True when the properties name the given one.
   */
  public boolean WantProperty(String property)
  {
    return (properties != null) && properties.HasRestriction(property);
  }
}
