/*
 * Reads a Siebel gateway name server file line by line and builds a tree of enterprise, server,
 * component group and component objects, with their parameters, attributes and events. Section
 * headers are bracketed slash paths, and each parse method compiles regexes on its own path
 * prefix, then hands off to a nested parser when it sees a child header. A parser reads until it
 * meets a bracketed line outside its prefix, then pushes that line back so its caller can examine
 * it. getLine and the lastLine/nextLine fields provide this one-line pushback for every method.
 * The value block under a header is read by parseParam up to a blank line; parseFile is the entry
 * point, and getEnterpriseNames only lists headers.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.apache.log4j.Category;

/**
 * Parses a Siebel gateway name server file (siebns.dat) into Siebel
 * enterprise, server, component group and component objects.
 */
public class SiebNSDatParser
{
  /**
   * Text of the second line read by parseFile's own loop, copied onto the returned enterprise; it
   * stays null until parseFile has run.
   */
  private String version = null;

  /**
   * Prepended to each pattern so the leading "[" of a header is taken literally; the rest of each
   * path, including the names inserted into it, goes into the regex as is.
   */
  static final String MASK = "\\"; // escapes regex metacharacters
  static final String ENT = "[/enterprises/"; // start an
                                              // enterprise
  static final String SUBSYS = "/named subsystems/"; // start a
                                                     // subsystem
  static final String SRV = "/servers/"; // start a server
  /**
   * The optional "(fixed )" is capture group 1, so callers read the parameter name from group 2:
   * for "[/enterprises/E/fixed parameters/Port]" group 2 is "Port".
   */
  static final String PAR = "/(fixed )?parameters/"; // start
                                                     // a
                                                     // parameter
  static final String EVT = "/events/"; // start an event
  static final String ATTR = "/attributes/"; //start an attribute
  static final String CGR = "/component groups/";
  static final String CMP = "/components/";
  static final String DEF = "/definition/";
  /**
   * Requires the closing bracket to follow the captured name directly at the end of the line, so a
   * header with deeper path segments after the name does not match a shorter pattern.
   */
  static final String TRAILER = "(" + MASK + "])($)"; // end of line
  /**
   * Names must start with a letter and may contain letters, digits, spaces, underscores and
   * hyphens; ENTID differs only in also allowing a leading digit.
   */
  static final String ID = "([a-zA-Z][a-zA-Z0-9 _-]*)";
  static final String ENTID = "([a-zA-Z0-9][a-zA-Z0-9 _-]*)";
  static final String SV = "/version/VersionString";

  /**
   * Inside the class, the escaped slash makes event names letters, digits and "/" only, with no
   * spaces; callers later turn the slashes into underscores.
   */
  static final String EVTID = "([a-zA-Z0-9" + MASK + "/]+)"; //event name

  /**
   * One-line pushback used by every parse method: when nextLine is false, the next getLine call
   * returns lastLine again instead of reading. Because this state lives on the instance, calls on
   * one instance must not run concurrently or interleave.
   */
  private String lastLine = null;
  private boolean nextLine = true;


  /**
   * Resets nextLine to true on every call, so a pushed-back line is returned exactly once before
   * reading resumes.
   */
  private String getLine(BufferedReader r) throws IOException
  {
    if (nextLine)
      lastLine = r.readLine();

    nextLine = true;
    return lastLine;
  }

  /**
   * Parses a fixed local file for the enterprise "siebel" and discards the result; any failure is
   * only printed.
   */
  public static void main(String[] args)
  {
    SiebNSDatParser parser = new SiebNSDatParser();
    try
    {
      parser.parseFile("D:\\sea80\\gtwysrvr\\admin\\siebns.dat", "siebel");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns a SiebelEnterprise object that represents the last Siebel
   * Enterprise in this siebns.dat file matching a specified enterprise
   * name.
   * 
   * @param path
   *          Path and file name of the siebns.dat file
   * @param targetEnterprise
   *          Name of the Enterprise to retrieve. If null is specified,
   *          the last enterprise found is returned.
   * @return A SiebelEnterprise object, or null if no enterprise matches
   * @throws FileNotFoundException
   *           See FileReader.
   * @throws IOException
   *           See readLine().
   * @throws Exception
   */
  public SiebelEnterprise parseFile(String path, String targetEnterprise)
    throws FileNotFoundException, IOException, Exception
  {
    // Matches headers of the form "[/enterprises/NAME]"; deeper headers such as
    // "[/enterprises/NAME/servers/S]" fail because TRAILER needs "]" right after the name.
    Pattern entPattern = Pattern.compile(MASK + ENT + ENTID + TRAILER);

    SiebelEnterprise ent = null;
    BufferedReader r = new BufferedReader(new FileReader(path));
    try
    {
      // i counts only lines returned to this loop; lines consumed inside parseEnterprise are not
      // counted.
      int i = 0;
      for (String line; (line = getLine(r)) != null;)
      {
        i++;
        if (i == 2)
        {
          this.version = line;
        }

        String enterprise = getMatch(entPattern, line, 1);
        if (enterprise != null)
        {
          // With no target, every enterprise is parsed and the last one overwrites ent; with a
          // target, names compare case-insensitively and the last match wins. Lines of skipped
          // enterprises fall through this loop without matching.
          if (targetEnterprise == null)
            ent = parseEnterprise(enterprise, r);
          else if (enterprise.equalsIgnoreCase(targetEnterprise))
            ent = parseEnterprise(enterprise, r);
        }
      }
    }
    finally
    {
      r.close();
    }
    // ent is null when no header matched, and then no version is applied.
    if (ent != null)
      ent.setVersion(this.version);
    return ent;
  }

  /**
   * Returns every enterprise header name in file order, duplicates included, or an empty array; it
   * does not descend into sections.
   */
  public String[] getEnterpriseNames(String path) throws IOException
  {
    Pattern entPattern = Pattern.compile(MASK + ENT + ENTID + TRAILER);

    ArrayList entList = new ArrayList();
    BufferedReader r = new BufferedReader(new FileReader(path));
    try
    {
      for (String line; (line = getLine(r)) != null;)
      {
        String enterprise = getMatch(entPattern, line, 1);
        if (enterprise != null)
          entList.add(enterprise);
      }
    }
    finally
    {
      r.close();
    }

    return (String[]) entList.toArray(new String[0]);
  }

  /**
   * Uses find, so the pattern may match anywhere in the line; returns the requested group of the
   * first match, or null.
   */
  private String getMatch(Pattern p, String line, int group)
  {
    Matcher m = p.matcher(line);
    if (m.find())
    {
      return m.group(group);
    }
    return null;
  }

  private SiebelEnterprise parseEnterprise(String enterpriseName,
                                           BufferedReader r)
    throws IOException, Exception
  {
    // The enterprise name is inserted unescaped into every pattern below and also serves as the
    // matchElement base, e.g. "[/enterprises/siebel".
    String ent_base = ENT + enterpriseName;
    Pattern serverPattern = Pattern.compile(MASK + ent_base + SRV + ID + TRAILER);
    Pattern entParamPattern = Pattern.compile(MASK + ent_base + PAR + ID
                                              + TRAILER);
    Pattern entAttrPattern = Pattern.compile(MASK + ent_base + ATTR + ID
            + TRAILER);    
    Pattern subSysPattern = Pattern.compile(MASK + ent_base + SUBSYS + ID
                                            + TRAILER);
    Pattern entCompGrpPattern = Pattern.compile(MASK + ent_base + CGR + ID
                                                + TRAILER);

    SiebelEnterprise enterprise = new SiebelEnterprise(null, enterpriseName);
    for (String line; (line = getLine(r)) != null;)
    {
      // A bracketed header outside this enterprise ends the section; it is pushed back so
      // parseFile's loop sees it, which lets a following enterprise header be found.
      if (line.startsWith("[") && !matchElement(line, ent_base))
      {
        nextLine = false;
        break;
      }

      // could be a server
      String serverName = getMatch(serverPattern, line, 1);
      if (serverName != null)
      {
        SiebelServer server = parseServer(enterprise, serverName, r);
        enterprise.getServers().put(serverName, server);
        continue;
      }

      // could be a param
      String param = getMatch(entParamPattern, line, 2);
      if (param != null)
      {
        String value = parseParam(r);
        // A parameter named "password" in any case is stored as asterisks rather than its value.
        if (param.equalsIgnoreCase("password"))
          value = "********"; //mask the password    
        enterprise.addParam(param.toLowerCase(), value);
        continue;
      }

      // could be a enterprise level attribute
      String attr = getMatch(entAttrPattern, line, 1);
      if (attr != null)
      {
      	String value = parseParam(r);
	      if(s_log.isDebugEnabled())
          s_log.debug("extracting enterprise attribute : " + attr+ " = " + value);      	
      	// Attributes and parameters both go through addParam under lower-cased names, so they
      	// share one set of keys.
      	enterprise.addParam(attr.toLowerCase(), value);
      	continue;
      }
      
      // could be a component group
      String groupName = getMatch(entCompGrpPattern, line, 1);
      if (groupName != null)
      {
        SiebelCompGroup group = parseCompGroup(enterprise, groupName, r);
        enterprise.getCompGroups().put(groupName, group);
        continue;
      }

      String subSystemName = getMatch(subSysPattern, line, 1);
      if (subSystemName != null)
      {
        // parseSubSystems returns null for a subsystem that is not enabled, and that subsystem is
        // left out.
        Map subSystem = parseSubSystems(enterprise, subSystemName, r);
        if (subSystem != null)
          enterprise.getSubSystems().put(subSystemName, subSystem);
        continue;
      }
    }
    
    // Flattens each kept subsystem into enterprise params as "SubSys_" + subsystem name +
    // lower-cased key, with no separator; subsystem "Mail" with key "host" gives
    // "SubSys_Mailhost".
    Map m = enterprise.getSubSystems();
    Set keys = m.keySet();
    Iterator k = keys.iterator();
    while (k.hasNext())
    {
      String subsys = (String)k.next();
      String prefix = "SubSys_" + subsys;
      Map msubsys = (Map)m.get(subsys);
      Set sk = msubsys.keySet();
      Iterator i = sk.iterator();
      while (i.hasNext())
      {
        String s_key = (String)i.next();
        String s_value = (String)msubsys.get(s_key);
        enterprise.addParam(prefix + s_key.toLowerCase(), s_value);
      }
    }
    return enterprise;
  }

  /**
   * Reads the value block after a header up to the first blank line or end of file, skipping lines
   * without "=". Returns the text after the first "=" of the last line whose key is "value" in any
   * case, with one leading and one trailing double quote removed: Value="abc" gives abc. Returns
   * null if there is no such line; the blank line is consumed, not pushed back.
   */
  private String parseParam(BufferedReader r) throws IOException
  {
    String result = null;
    for (String line; (line = getLine(r)) != null;)
    {
      String trimmedLine = line.trim();
      if (trimmedLine.length() == 0)
        break;

      int eqPos = trimmedLine.indexOf("=");
      if (eqPos == -1)
        continue;// no equals sign, so not a key/value pair

      String key = trimmedLine.substring(0, eqPos);
      String value = trimmedLine.substring(eqPos + 1);
      if (key.equalsIgnoreCase("value"))
      {
        //trim quotes
        if (value.startsWith("\""))
          value = value.substring(1);
        if (value.endsWith("\""))
          value = value.substring(0, value.length() - 1);
        result = value;
      }
    }
    return result;
  }

  /**
   * Collects parameters under lower-cased names and watches the "enable state" definition; the map
   * is returned only if the last such definition's value is "enabled" in any case, otherwise null.
   */
  private Map parseSubSystems(SiebelEnterprise enterprise, String subSystemName,
                                BufferedReader r)
    throws IOException
  {
    boolean enabled = false;
    Map contents = new HashMap();

    String subsystem_base = ENT
                            + enterprise.getName()+ SUBSYS + subSystemName;
    Pattern subSystemParamPattern = Pattern.compile(MASK + subsystem_base + PAR + ID
                                                    + TRAILER);
    Pattern subSystemDefPattern = Pattern.compile(MASK + subsystem_base + DEF + ID
                                                  + TRAILER);

    for (String line; (line = getLine(r)) != null;)
    {
      if (line.startsWith("[") && !matchElement(line, subsystem_base))
      {
        nextLine = false;
        break;
      }

      // could be a param
      String param = getMatch(subSystemParamPattern, line, 2);
      if (param != null)
      {
        String value = parseParam(r);
        contents.put(param.toLowerCase(), value);
        continue;
      }

      // could be a definition
      String defName = getMatch(subSystemDefPattern, line, 1);
      if (defName != null)
      {
        String value = parseParam(r);
        if (defName.equalsIgnoreCase("enable state"))
          enabled = value.equalsIgnoreCase("enabled");
        continue;
      }
    }
    
    if (enabled)
      return contents; //return contents
    else
      return null; //discard the contents
  }

  private SiebelServer parseServer(SiebelEnterprise enterprise,
                                   String serverName, BufferedReader r)
    throws IOException
  {
    SiebelServer server = new SiebelServer(enterprise, serverName);

    String server_base = ENT
                         + enterprise.getName() + SRV + serverName;
    Pattern serverParamPattern = Pattern.compile(MASK + server_base + PAR + ID
                                                 + TRAILER);
    Pattern serverCompGrpPattern = Pattern.compile(MASK + server_base + CGR + ID
                                                   + TRAILER);
    // This pattern has no name group, so the caller reads group 0, the whole matched header, only
    // to test for a match.
    Pattern serverVersionPattern = Pattern.compile(MASK + server_base + SV + TRAILER);

    Pattern serverDefPattern = Pattern.compile(MASK + server_base + DEF + ID
                                               + TRAILER);

    Pattern serverAttrPattern = Pattern.compile(MASK + server_base + ATTR + ID + TRAILER);

    Pattern serverEvtPattern = Pattern.compile(MASK + server_base + EVT + EVTID + TRAILER);

    for (String line; (line = getLine(r)) != null;)
    {
      if (line.startsWith("[") && !matchElement(line, server_base))
      {
        nextLine = false;
        break;
      }

      //could be the version
      String versionHeader = getMatch(serverVersionPattern, line, 0);
      if (versionHeader != null)
      {
        String version = parseParam(r);
        server.addAttribute("version", version);
        continue;
      }
    		  
      // could be a param
      String param = getMatch(serverParamPattern, line, 2);
      if (param != null)
      {
        String value = parseParam(r);
        server.addParam(param.toLowerCase(), value);
        continue;
      }

      // could be a component group
      String groupName = getMatch(serverCompGrpPattern, line, 1);
      if (groupName != null)
      {
        SiebelCompGroup group = parseCompGroup(server, groupName, r);
        server.getCompGroups().put(groupName, group);
        continue;
      }

      // could be a definition
      String defName = getMatch(serverDefPattern, line, 1);
      if (defName != null)
      {
        String value = parseParam(r);
        // Definitions go straight into the attribute map, while attributes, parameters and events
        // go into params.
        server.getAttributes().put(defName.toLowerCase(), value);
        continue;
      }
      
      String attrName = getMatch(serverAttrPattern, line, 1);
      if(attrName != null)
      {
      	String value = parseParam(r);
	      if(s_log.isDebugEnabled())
					s_log.debug("extracting attribute : " + attrName + " = " + value);
      	server.addParam(attrName.toLowerCase(), value);
      	continue;
      }

      // Event values that are null are dropped, and slashes in the name become underscores, e.g.
      // "Trace/Level" becomes "trace_level".
      String evtName = getMatch(serverEvtPattern, line, 1);
      if (evtName != null)
      {
        String value = parseParam(r);
        if (value != null)
        {
			    if(s_log.isDebugEnabled())
						s_log.debug("extracting event : " + evtName + " = " + value);          	
        	evtName = evtName.replaceAll(MASK+"/", "_");        	
          server.addParam(evtName.toLowerCase(), value);
        }
        continue;
      } 
  }
    return server;
  }

  /**
   * Builds the group's header path from its parent type. Under an enterprise it is
   * "[/enterprises/E/component groups/G" and under a server "[/enterprises/E/servers/S/component
   * groups/G". Any other parent type raises IllegalArgumentException.
   */
  private SiebelCompGroup parseCompGroup(SiebelObject parent, String compgroup,
                                         BufferedReader r)
    throws IOException
  {
    SiebelCompGroup g = new SiebelCompGroup(parent, compgroup);
    String cg_base;
    if (parent instanceof SiebelEnterprise)
      cg_base = ENT + parent.getName()
                + CGR + compgroup;
    else if (parent instanceof SiebelServer)
      cg_base = ENT + parent.getParent().getName()
                + SRV + parent.getName()+ CGR
                + compgroup;
    else
      throw new IllegalArgumentException("Passed incorrect Siebel parent object "
                                         + parent.getClass().getName());

    Pattern cg_def_pattern = Pattern.compile(MASK + cg_base + DEF
                                             + ID + TRAILER);

    Pattern cg_comp_pattern = Pattern.compile(MASK + cg_base + CMP
                                              + ID + TRAILER);

    Pattern cg_attr_pattern = Pattern.compile(MASK + cg_base + ATTR
            + ID + TRAILER);

    // Unlike server and component events, group events use ID, so names cannot contain "/". They
    // are stored lower-cased without underscore replacement, and null values are stored too.
    Pattern cg_evt_pattern = Pattern.compile(MASK + cg_base + EVT
            + ID + TRAILER);
        
    for (String line; (line = getLine(r)) != null;)
    {
      if (line.startsWith("[") && !matchElement(line, cg_base))
      {
        nextLine = false;
        break;
      }

      // must be a definition
      String defName = getMatch(cg_def_pattern, line, 1);
      if (defName != null)
      {
        String value = parseParam(r);
        
          g.addAttribute(defName.toLowerCase(), value);
        continue;
      }

    
    String attrName = getMatch(cg_attr_pattern, line, 1);
    if(attrName != null)
    {
    	String value = parseParam(r);
			if(s_log.isDebugEnabled())
				s_log.debug("extracting cg attribute : " + attrName + " = " + value);
    	g.addParam(attrName.toLowerCase(), value);
    	continue;
    }

    String evtName = getMatch(cg_evt_pattern, line, 1);
      if (evtName != null)
      {
        String value = parseParam(r);
        if (s_log.isDebugEnabled())
          s_log.debug("extracting cg event : " + evtName + " = " + value);
        g.addParam(evtName.toLowerCase(), value);
        continue;
      }

      
      // must be a component
      String compName = getMatch(cg_comp_pattern, line, 1);
      if (compName != null)
      {
        SiebelComponent comp = parseComponent(g, compName, r);
        g.getComponents().put(compName, comp);
        continue;
      }

    }
    return g;
  }

  /**
   * The component's parent is its group, so the path is rebuilt from the group's parent. An
   * enterprise gives ".../component groups/G/components/C", while a server adds "/servers/S" and
   * needs the server's own parent for the enterprise name. Any other grandparent raises
   * IllegalArgumentException.
   */
  private SiebelComponent parseComponent(SiebelObject parent, String compName, BufferedReader r)
    throws IOException
  {
    SiebelComponent c = new SiebelComponent(parent, compName);
    String comp_base_str;
    
    SiebelObject grandParent = parent.getParent();
    if (grandParent instanceof SiebelEnterprise)
      {
        comp_base_str = ENT + grandParent.getName()
                        + CGR + parent.getName()+ CMP
                        + compName;
      }
    else if (grandParent instanceof SiebelServer)
    {
        SiebelObject grandGrandParent = grandParent.getParent();
      comp_base_str = ENT + grandGrandParent.getName()
                      + SRV + grandParent.getName()+ CGR
                      + parent.getName()+ CMP
                      + compName;
    }
    else
      throw new IllegalArgumentException("Passed incorrect Siebel grand parent object "
                                         + grandParent.getClass().getName());
    
    if (s_log.isDebugEnabled())
       s_log.debug("component base string  : " + comp_base_str);

    Pattern comp_def_pattern = Pattern.compile(MASK + comp_base_str + DEF
                                               + ID + TRAILER);

    Pattern comp_param_pattern = Pattern.compile(MASK + comp_base_str + PAR + ID
                                                 + TRAILER);

    Pattern comp_attr_pattern = Pattern.compile(MASK + comp_base_str + ATTR + ID
                                                + TRAILER);

    Pattern comp_evt_pattern = Pattern.compile(MASK + comp_base_str + EVT + EVTID
                                                + TRAILER);

    
    for (String line; (line = getLine(r)) != null;)
    {
      if (line.startsWith("[") && !matchElement(line, comp_base_str))
      {
        nextLine = false;
        break;
      }

      // must be a definition
      String defName = getMatch(comp_def_pattern, line, 1);
      if (defName != null)
      {
        String value = parseParam(r);
            c.addAttribute(defName.toLowerCase(), value);
        continue;
      }

      // must be a param
      String param = getMatch(comp_param_pattern, line, 2);
      if (param != null)
      {
        String value = parseParam(r);
        c.addParam(param.toLowerCase(), value);
        continue;
      }

      String attrName = getMatch(comp_attr_pattern, line, 1);
      if(attrName != null)
      {
      	String value = parseParam(r);
      	// Attributes share the params map with parameters and events, under lower-cased names.
      	c.addParam(attrName.toLowerCase(), value);
        continue;
      }

      
      String evtName = getMatch(comp_evt_pattern, line, 1);
      if (evtName != null)
      {
        String value = parseParam(r);
        if (value != null)
        {
          if (s_log.isDebugEnabled())
        s_log.debug("extracting event : " + evtName + " = " + value);
             evtName = evtName.replaceAll(MASK+"/", "_");        	    
            c.addParam(evtName.toLowerCase(), value);
          }
        continue;
        } 
    }

    if (s_log.isDebugEnabled())
      s_log.debug("component : " + compName + " has "
                  + c.getParameters().size() + " parameters");
    return c;
  }

  /**
   * True when the line starts with the base, ignoring case, and the character right after the base
   * is "]" or "/". With base "[/enterprises/siebel", "[/enterprises/siebel/servers/a]" matches but
   * "[/enterprises/siebel2]" does not, so a sibling whose name extends this one ends the section.
   * A line no longer than the base plus one character keeps the default separator and never
   * matches.
   */
  private boolean matchElement(String line, String elementBase)
  {
    char separator = ' ';
    if (line.length() > (elementBase.length() + 1))
      separator = line.charAt(elementBase.length());

    return ( ( (line.toLowerCase().startsWith(elementBase.toLowerCase()))
             && ( (separator == ']') || (separator == '/'))));
  }
  
  /**
   * Log4j category used only for debug messages, each built only after isDebugEnabled is checked.
   */
  private static final Category s_log = Category.getInstance(SiebNSDatParser.class);
}
