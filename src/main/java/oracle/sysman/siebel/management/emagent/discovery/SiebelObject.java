package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 * A named node of the Siebel tree (enterprise, server, component group or component), with its
 * parent and its parameters and attributes by name.
 */
public class SiebelObject
{
  private SiebelObject parent;
  private String name;
  private Map parameters = new HashMap();
  private Map attributes = new HashMap();

  public SiebelObject(SiebelObject parent, String name)
  {
    this.parent = parent;
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public SiebelObject getParent()
  {
    return parent;
  }

  public void addParam(String name, String value)
  {
    parameters.put(name, value);
  }

  public Map getParameters()
  {
    return parameters;
  }

  public void addAttribute(String name, String value)
  {
    attributes.put(name, value);
  }

  public Map getAttributes()
  {
    return attributes;
  }
}
