package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 * A component group of an enterprise or a server, with its components by name.
 */
public class SiebelCompGroup extends SiebelObject
{
  private Map components = new HashMap();

  public SiebelCompGroup(SiebelObject parent, String name)
  {
    super(parent, name);
  }

  public Map getComponents()
  {
    return components;
  }
}
