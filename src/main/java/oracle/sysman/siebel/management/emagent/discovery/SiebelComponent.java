package oracle.sysman.siebel.management.emagent.discovery;

/**
 * A component of a component group.
 */
public class SiebelComponent extends SiebelObject
{
  public SiebelComponent(SiebelObject parent, String name)
  {
    super(parent, name);
  }
}
