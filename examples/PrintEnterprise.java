/*
 * Loads a siebns.dat file with SiebNSDatParser, lists its enterprise names and prints one
 * enterprise as an indented tree: first the enterprise, then its component groups, then each
 * server with its own groups. main drives the walk. printGroups goes down from a map of groups to
 * their components. print writes one node's name with its attributes and parameters. Each map is
 * copied into a TreeMap before output, so entries appear in key order and not in HashMap order.
 */
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;
import oracle.sysman.siebel.management.ocmconfigcollector.discovery.SiebNSDatParser;

/**
 * Prints the enterprise names of a siebns.dat file, then the tree of one enterprise (the last
 * one when no name is given). Usage: PrintEnterprise path [enterprise]
 */
public class PrintEnterprise
{
  public static void main(String[] args) throws Exception
  {
    SiebNSDatParser parser = new SiebNSDatParser();
    System.out.println("enterprises: " + String.join(", ", parser.getEnterpriseNames(args[0])));
    // With no second argument, null is passed, which selects the last enterprise in the file.
    SiebelEnterprise ent = parser.parseFile(args[0], args.length > 1 ? args[1] : null);
    // parseFile gives null when no enterprise has the requested name.
    if (ent == null)
    {
      System.out.println("no enterprise matches");
      return;
    }
    print("enterprise", ent, "");
    System.out.println("  version " + ent.getVersion());
    System.out.println("  subsystems " + new TreeMap(ent.getSubSystems()));
    printGroups(ent.getCompGroups(), "  ");
    // Servers are walked in order of their map keys; each server's groups are indented one level
    // deeper than the enterprise's groups.
    Iterator s = new TreeMap(ent.getServers()).values().iterator();
    while (s.hasNext())
    {
      SiebelServer server = (SiebelServer) s.next();
      print("server", server, "  ");
      printGroups(server.getCompGroups(), "    ");
    }
  }

  /**
   * Prints every group, then that group's components two spaces further in; it serves both
   * enterprise-level and server-level groups.
   */
  private static void printGroups(Map groups, String indent)
  {
    Iterator g = new TreeMap(groups).values().iterator();
    while (g.hasNext())
    {
      SiebelCompGroup group = (SiebelCompGroup) g.next();
      print("component group", group, indent);
      Iterator c = new TreeMap(group.getComponents()).values().iterator();
      while (c.hasNext())
        print("component", (SiebelObject) c.next(), indent + "  ");
    }
  }

  /**
   * Each node takes three lines: its kind and name, then its attributes and parameters as sorted
   * maps.
   */
  private static void print(String kind, SiebelObject o, String indent)
  {
    System.out.println(indent + kind + " " + o.getName());
    System.out.println(indent + "  attributes " + new TreeMap(o.getAttributes()));
    System.out.println(indent + "  parameters " + new TreeMap(o.getParameters()));
  }
}
