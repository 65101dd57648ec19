/*
 * Checks SiebNSDatParser against the sample file examples/siebns.dat, which must be reachable from
 * the working directory. Each test builds its own parser; prod() and child() shorten the common
 * steps of reading the Prod enterprise and looking up a named node in a map. The assertions cover
 * matching enterprise names without regard to case, falling back to the last enterprise on a null
 * name, lowercase parameter keys, masked passwords, enabled subsystems flattened into prefixed
 * parameters, slashes in event names and the error for a missing file.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Map;

import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.junit.Test;

/**
 * Runs the parser on the README's sample, examples/siebns.dat.
 */
public class SiebNSDatParserTest
{
  static final String SAMPLE = "examples/siebns.dat";

  private SiebelEnterprise prod() throws Exception
  {
    // Asks for "prod" in lower case while the enterprise is named Prod, so every test that uses
    // this helper also relies on case-insensitive matching.
    return new SiebNSDatParser().parseFile(SAMPLE, "prod");
  }

  private SiebelObject child(Map m, String name)
  {
    // Gives null for an absent name; the casts at the call sites still pass, and the failure then
    // shows up as a NullPointerException at the next getter call.
    return (SiebelObject) m.get(name);
  }

  @Test
  public void parseFileReadsTheNamedEnterpriseIgnoringCase() throws Exception
  {
    SiebelEnterprise ent = prod();
    assertEquals("Prod", ent.getName());
    assertEquals("8.1.1 [23030] ENU", ent.getVersion());
    // The test expects parameter keys in lower case, as the parser stores them.
    assertEquals("ENU", ent.getParameters().get("lang"));
    assertEquals("proddb", ent.getParameters().get("dbserver"));
    assertEquals("ops", ent.getParameters().get("owner"));
    SiebelCompGroup group = (SiebelCompGroup) child(ent.getCompGroups(), "Workflow");
    assertEquals("Workflow management", group.getAttributes().get("description"));
    assertEquals("WfProcMgr", child(group.getComponents(), "WfProcMgr").getAttributes().get("alias"));
    SiebelServer server = (SiebelServer) child(ent.getServers(), "sbl1");
    assertEquals("8.1.1.11 [23030] ENU", server.getAttributes().get("version"));
    assertEquals("host1", server.getParameters().get("host"));
    group = (SiebelCompGroup) child(server.getCompGroups(), "Workflow");
    // Attribute keys can contain spaces, as "enable state" and "run mode" do here.
    assertEquals("Enabled", group.getAttributes().get("enable state"));
    assertEquals("1", group.getParameters().get("numcomps"));
    assertEquals("1", group.getParameters().get("grouptrace"));
    SiebelObject comp = child(group.getComponents(), "WfProcMgr");
    assertEquals("Batch", comp.getAttributes().get("run mode"));
    assertEquals("20", comp.getParameters().get("maxtasks"));
    assertEquals("Running", comp.getParameters().get("status"));
    // An unknown name yields null rather than an exception, which is the case PrintEnterprise
    // checks for.
    assertNull(new SiebNSDatParser().parseFile(SAMPLE, "Missing"));
  }

  @Test
  public void parseFileWithNullReadsTheLastEnterprise() throws Exception
  {
    SiebelEnterprise ent = new SiebNSDatParser().parseFile(SAMPLE, null);
    assertEquals("Test", ent.getName());
    // The whole parameter map is compared, so any extra parameter stored on Test fails this
    // assertion.
    assertEquals(Collections.singletonMap("lang", "DEU"), ent.getParameters());
  }

  @Test
  public void getEnterpriseNamesListsEveryEnterpriseInOrder() throws Exception
  {
    // assertArrayEquals compares by position, so the names must come back in the order Prod, Test.
    assertArrayEquals(new String[] {"Prod", "Test"},
                      new SiebNSDatParser().getEnterpriseNames(SAMPLE));
  }

  @Test
  public void passwordIsMasked() throws Exception
  {
    // The stored value is the eight-asterisk mask in place of the password from the file.
    assertEquals("********", prod().getParameters().get("password"));
  }

  @Test
  public void enabledSubsystemIsFlattenedAndDisabledOneDropped() throws Exception
  {
    SiebelEnterprise ent = prod();
    assertEquals(Collections.singleton("MainDS"), ent.getSubSystems().keySet());
    // The flattened key is SubSys_ followed by the subsystem name and the parameter name: MainDS
    // plus dsconnectstring gives SubSys_MainDSdsconnectstring. The disabled OldDS leaves no such
    // key.
    assertEquals("proddb:1521", ent.getParameters().get("SubSys_MainDSdsconnectstring"));
    assertFalse(ent.getParameters().containsKey("SubSys_OldDSdsconnectstring"));
  }

  @Test
  public void slashInEventNameBecomesUnderscore() throws Exception
  {
    SiebelServer server = (SiebelServer) child(prod().getServers(), "sbl1");
    // The expected keys, task_config here and sql_profile below, hold an underscore where the
    // event name had a slash, at both server and component level.
    assertEquals("2", server.getParameters().get("task_config"));
    SiebelCompGroup group = (SiebelCompGroup) child(server.getCompGroups(), "Workflow");
    assertEquals("4", child(group.getComponents(), "WfProcMgr").getParameters().get("sql_profile"));
  }

  @Test
  public void serversSharingAPrefixStayApartAndSectionsAfterNestedOnesAreRead() throws Exception
  {
    Map servers = prod().getServers();
    // Exactly two servers: sbl1 and sbl10 must stay separate even though one name is a prefix of
    // the other.
    assertEquals(2, servers.size());
    assertEquals(Collections.singletonMap("host", "host10"), child(servers, "sbl10").getParameters());
    SiebelObject sbl1 = child(servers, "sbl1");
    // These check that sbl1 still receives values from sections that follow nested ones.
    assertEquals("Application server", sbl1.getAttributes().get("description"));
    assertEquals("Running", sbl1.getParameters().get("state"));
  }

  /**
   * The path does not exist, so parseFile must let FileNotFoundException escape instead of
   * returning null.
   */
  @Test(expected = FileNotFoundException.class)
  public void missingFileThrowsFileNotFound() throws Exception
  {
    new SiebNSDatParser().parseFile("examples/missing.dat", null);
  }
}
