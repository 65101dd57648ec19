package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 * A Siebel enterprise: its servers and component groups by name, its enabled named subsystems
 * (each a Map of lowercased parameter names to values) and the version string of its file.
 */
public class SiebelEnterprise extends SiebelObject
{
  private Map servers = new HashMap();
  private Map compGroups = new HashMap();
  private Map subSystems = new HashMap();
  private String version;

  public SiebelEnterprise(SiebelObject parent, String name)
  {
    super(parent, name);
  }

  public Map getServers()
  {
    return servers;
  }

  public Map getCompGroups()
  {
    return compGroups;
  }

  public Map getSubSystems()
  {
    return subSystems;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public String getVersion()
  {
    return version;
  }
}
