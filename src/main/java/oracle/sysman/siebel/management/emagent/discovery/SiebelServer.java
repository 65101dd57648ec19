package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 * A Siebel server of an enterprise, with its component groups by name.
 */
public class SiebelServer extends SiebelObject
{
  private Map compGroups = new HashMap();

  public SiebelServer(SiebelObject parent, String name)
  {
    super(parent, name);
  }

  public Map getCompGroups()
  {
    return compGroups;
  }
}
