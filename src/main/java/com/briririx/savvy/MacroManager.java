/*
 * Keeps a local cache of macro XML documents in step with a versioned index, taken either from the
 * copy bundled with the application or from a remote HTTPS service, and turns that cache into
 * menus and program edits. initialize fills the shared synchronized map from disk, syncs once
 * against the bundled data, then may start a daemon thread that re-syncs from the cloud every
 * minute for as long as the static instance stays set. A macro is offered only when it is enabled
 * and, for a nonzero id, a matching token is stored in preferences; tokens live in one
 * space-separated preference string that the token helpers read and rewrite. Publishing and token
 * creation post URL-encoded forms through postForm, and encodeTokens and decodeTokens pack program
 * steps into prefixed text.
 */
package com.briririx.savvy;

import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FbeUtil;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Macro;
import com.briririx.savvy.model.ProgramStep;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.ui.MacroMenuItem;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class imports macros from the cloud and manages their
 * integration into user interface. The local macro menu consists of
 * entries for all enabled macros, loaded from the cloud into an
 * on-disk cache directory and indexed by first category and then
 * label. This class also handles privatization of macros into coupon
 * coded attachments to projects and management of the associated
 * coupons.
 */
public class MacroManager
  extends Thread
{
  /**
   * Read once when the class loads; it only gates console tracing of sync and fetch failures.
   */
  private static final boolean debug = Capabilities.isDebugEnabled();

  /**
   * Remote data files
   */
  private static final String INDEX_FILE = "version.xml";
  /**
   * These system ids are written into the DOCTYPE of the cached files by saveDocument; nothing
   * here fetches them.
   */
  private static final String INDEX_DTD_URI = "http://vendor.example/tech/dtd/macro-version-1.dtd";
  private static final String MACRO_DTD_URI = "http://vendor.example/tech/dtd/macro-1.dtd";

  /**
   * Macro and data access
   */
  private static Map macros = null;
  /**
   * The running or pending update thread, or null when updates are off; run() loops only while
   * this is non-null, so clearing it is how the thread is told to stop.
   */
  private static MacroManager instance = null;

  /**
   * Initialize the macro manager
   */
  public static void initialize() {
    try {
      // The map must exist before loadManifest and syncMacros store entries into it, and it is
      // synchronized because the update thread writes it through downloadMacro while the UI reads
      // it; getMacro and collectMacros need initialize to have run first.
      macros = Collections.synchronizedMap(new HashMap());
      instance = new MacroManager();
      instance.loadManifest();
      // Syncing against the bundled copy first means a fresh install gets the shipped macros
      // without any network access.
      instance.syncMacros(false);
      // The preference defaults to true, so cloud updates start unless the user has turned them
      // off.
      applyUpdateState(Toolbox.prefs.getBoolean("update-macros", true));
    }
    catch (Exception e) {
      Toolbox.logException(e);
    }
  }

  /**
   * Enable or disable macro updates, launching or terminating the
   * update thread as necessary
   */
  public static void setUpdateEnabled(boolean flag) {
    // Acts only on a real change, so repeating the current setting never calls start() a second
    // time on a thread that is already running.
    if (flag != Toolbox.prefs.getBoolean("update-macros", true)) {
      Toolbox.prefs.putBoolean("update-macros", flag);
      applyUpdateState(flag);
    }
  }

  /**
   * Update thread state helper
   */
  private static void applyUpdateState(boolean flag) {
    // When cloud support is off, nothing starts even if the flag is set. When the flag is false,
    // the field is cleared before the interrupt so that the woken run loop finds it null and
    // exits.
    if (Capabilities.isCloudEnabled() && flag) {
      if (instance == null)
        instance = new MacroManager();
      instance.start();
    }
    else {
      if (!flag && instance != null) {
        Thread thread = instance;
        instance = null;
        thread.interrupt();
      }
    }
  }

  /**
   * Interrupt the macro update thread so that it syncs again at once
   */
  private static void stopThread() {
    // Used after a private publish so the cloud sync runs without waiting out the sleep; nothing
    // is done when the update thread is not running.
    Thread thread = instance;
    if (thread != null)
      thread.interrupt();
  }

  /**
   * Create the macro manager update and download thread
   */
  private MacroManager() {
    super();
    setName("macro-manager");
    // Minimum priority and daemon status keep background syncing from competing with the UI or
    // keeping the JVM alive at exit.
    setPriority(Thread.MIN_PRIORITY);
    setDaemon(true);
  }

  @Override
  public String toString() {
    return "Macro Manager";
  }

  @Override
  public void run() {
    // The static field is re-read on every pass, which is what lets applyUpdateState end this loop
    // by clearing it.
    while (instance != null) {
      try {
        instance.syncMacros(true);
        // One minute (60 × 1000 ms) between cloud checks; an interrupt from stopThread or
        // applyUpdateState cuts the wait short.
        sleep(60 * 1000);
      }
      catch (InterruptedException ok) {
        // the loop re-checks whether the thread should keep running
      }
      catch (Exception e) {
        // Other failures are logged and the loop keeps going while the instance is still set.
        Toolbox.logException(e);
      }
    }
  }

  /**
   * Cache all macros listed in the xml manifest into the macros map
   */
  private void loadManifest() {
    // Reads only the on-disk cache; a listed macro whose file is missing or fails to parse is
    // simply left out of the map.
    Document doc = loadLocalDocument(INDEX_FILE);
    if (doc != null) {
      Map map = indexMacros(doc.getDocumentElement());
      for (Iterator i = map.values().iterator();  i.hasNext();) {
        MacroVersion version = (MacroVersion) i.next();
        doc = loadLocalDocument(version.fileName());
        if (doc != null) {
          MacroInfo info = new MacroInfo(doc.getDocumentElement());
          macros.put(version.key, new MacroEntry(version, info, doc));
        }
      }
    }
  }

  /**
   * True only after initialize has built the map and at least one macro entry has been loaded.
   */
  public static boolean hasMacros() {
    return macros != null && !macros.isEmpty();
  }

  /**
   * Returns null for a key that is not cached.
   */
  public static MacroEntry getMacro(String key) {
    return (MacroEntry) macros.get(key);
  }

  /**
   * Compares the version attribute of the cached index with the fetched one, and downloads only
   * when the remote index is strictly newer. With local 3 and remote 5, each macro that is new or
   * has a higher per-macro version is downloaded. A missing local index counts as -1, so any
   * fetched index forces a full download; a failed fetch also yields -1 and changes nothing.
   */
  private void syncMacros(boolean useCloud)
    throws TransformerException
  {
    Document doc;
    Element local;
    int localVer = -1;

    // local version, could be null
    doc = loadLocalDocument(INDEX_FILE);
    local = null;
    if (doc != null) {
      local = doc.getDocumentElement();
      // A missing or non-numeric version attribute throws here, and the caller logs it.
      localVer = Integer.parseInt(local.getAttribute("version"));
    }

    // remote version
    doc = fetchDocument(useCloud, INDEX_FILE);
    Element remote = null;
    int remoteVer = -1;
    if (doc != null) {
      remote = doc.getDocumentElement();
      remoteVer = Integer.parseInt(remote.getAttribute("version"));
    }

    // macro update
    if (remoteVer > localVer) {
      if (debug) System.out.println("MacroManager updating version "+localVer+" to "+remoteVer+(useCloud?" via cloud":" via app"));

      // index old and updated macros
      Map oldMacros = indexMacros(local);
      Map newMacros = indexMacros(remote);

      // download new and updated macros
      boolean complete = true;
      for (Iterator i = newMacros.values().iterator();  i.hasNext();) {
        MacroVersion macro = (MacroVersion) i.next();
        MacroVersion old = (MacroVersion) oldMacros.get(macro.key);
        if (old == null)
          downloadMacro(useCloud, macro);
        else if (old.version < macro.version)
          downloadMacro(useCloud, macro);
        else
          continue;
        MacroEntry entry = (MacroEntry) macros.get(macro.key);
        // Identity check: the entry holds this exact MacroVersion object only if downloadMacro
        // just stored it. A failed download leaves the old entry or none, so the index stays
        // unsaved and the next sync retries every changed macro.
        if (entry == null || entry.version != macro)
          complete = false;
      }

      // save version document only once every macro is in place
      if (complete)
        saveDocument(useCloud, INDEX_FILE, INDEX_DTD_URI);
    }
  }

  /**
   * A null root gives an empty map, so with no local index every remote macro counts as new; on a
   * duplicate key the later element wins.
   */
  private static HashMap indexMacros(Element root) {
    HashMap map = new HashMap();
    if (root != null) {
      NodeList list = root.getElementsByTagName("macro");
      for (int i = 0; i < list.getLength(); i++) {
        Element macroElement = (Element) list.item(i);
        if (macroElement != null) {
          MacroVersion macro = new MacroVersion(macroElement);
          map.put(macro.key, macro);
        }
      }
    }
    return map;
  }

  /**
   * Writes the freshly fetched document into the cache directory, indented and with the given
   * DOCTYPE. It returns null and writes nothing when the fetch fails.
   */
  private Document saveDocument(boolean useCloud, String fileName, String dtdUri)
    throws TransformerException
  {
    Document doc = fetchDocument(useCloud, fileName);
    if (doc != null) {
      DOMSource document = new DOMSource(doc);
      File file = new File(Platform.current.getCloudMacroCacheDirectory(), fileName);
      StreamResult results = new StreamResult(file);
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtdUri);
      transformer.transform(document, results);
    }
    return doc;
  }

  /**
   * The in-memory entry is replaced only after the file has been written, so the map and the disk
   * cache change together.
   */
  private void downloadMacro(boolean useCloud, MacroVersion version)
    throws TransformerException
  {
    Document doc = saveDocument(useCloud, version.fileName(), MACRO_DTD_URI);
    if (doc != null) {
      MacroInfo info = new MacroInfo(doc.getDocumentElement());
      macros.put(version.key, new MacroEntry(version, info, doc));
    }
  }

  /**
   * A file that cannot be read and a parse error both yield null, and the error is only traced in
   * debug mode.
   */
  private static Document loadLocalDocument(String fileName) {
    Document doc = null;
    try {
      File file = new File(Platform.current.getCloudMacroCacheDirectory(), fileName);
      if (file.canRead()) {
        doc = XmlUtil.loadDocument(file.toURI().toURL());
      }
    } catch (Exception e) {
      if (debug) System.out.println("\t getLocalDocument failed for "+fileName);
    }
    return doc;
  }

  /**
   * useCloud chooses between an authenticated HTTPS GET and a classpath resource. Any failure
   * yields null, so callers treat an unreachable source the same as an absent file.
   */
  private static Document fetchDocument(boolean useCloud, String fileName) {
    Document doc = null;
    URL url = null;
    try {
      if (useCloud) {
        // The cloud path authenticates with ECommerce.authHeader(); the offline path reads the
        // copy bundled with the application.
        url = URI.create("https://vendor.example/tech/macro/"+fileName).toURL();
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("GET");
	connection.setRequestProperty("Authorization", ECommerce.authHeader());
        connection.connect();
        try (InputStream in = connection.getInputStream()) {
          if (in != null) {
            doc = XmlUtil.loadDocument(in);
          }
        }
        connection.disconnect();
      }
      else {
        url = Toolbox.getResource2("com/briririx/savvy/data/macro/"+fileName);
        if (url != null)
          doc = XmlUtil.loadDocument(url);
      }
    } catch (Exception e) {
      if (debug) System.out.println("\t getDocument failed for "+url);
    }
    return doc;
  }

  /**
   * Returns null when cloud support is off, the firmware lacks macro support, or no macro is
   * visible, so callers must handle null. The TreeMaps give sorted category submenus and sorted
   * labels within each one.
   */
  public static JMenu buildMenu(Device device, UserGraphicPoint place) {
    JMenu menu = null;
    if (Capabilities.isCloudEnabled() && device.getFirmware2().supportsMacros()) {
      TreeMap categories = collectMacros();
      if (!categories.isEmpty()) {
        menu = new JMenu(Toolbox.getString("MACRO"));
        for (Iterator i = categories.entrySet().iterator(); i.hasNext();) {
          Map.Entry outer = (Map.Entry) i.next();
          JMenu sub = new JMenu((String) outer.getKey());
          TreeMap entries = (TreeMap) outer.getValue();
          for (Iterator j = entries.entrySet().iterator(); j.hasNext();) {
            Map.Entry inner = (Map.Entry) j.next();
            sub.add(new MacroMenuItem((String) inner.getKey(), (String) inner.getValue(), device, place));
          }
          menu.add(sub);
        }
      }
    }
    return menu;
  }

  /**
   * Builds a two-level TreeMap from category to a map of label to macro key. When two visible
   * macros share both category and label, whichever the HashMap yields last wins.
   */
  public static TreeMap collectMacros() {
    TreeMap categories = new TreeMap();
    for (Iterator i = macros.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      MacroEntry me = (MacroEntry) entry.getValue();
      // hasToken(0) is always true, so a macro with id 0 needs no stored token.
      if (me.info.enabled && hasToken(me.version.macroId)) {
        TreeMap category = (TreeMap) categories.get(me.info.category);
        if (category == null) {
          category = new TreeMap();
          categories.put(me.info.category, category);
        }
        category.put(me.info.label, me.version.key);
      }
    }
    return categories;
  }

  public static void runMacro(String key, Device device, UserGraphicPoint place)
    throws InvalidKeyException, NoSuchAlgorithmException,
           BadPaddingException, IllegalBlockSizeException,
           NoSuchPaddingException
  {
    // copy the target macro into the current page
    MacroEntry me = (MacroEntry) macros.get(key);
    // Only the first program element of the cached document is loaded.
    Element programDocument = (Element) me.document.getElementsByTagName("program").item(0);
    BlockContainer project = device.getProgram();
    ArrayList expandedProgram = FbeUtil.loadSteps(project, programDocument);
    StringBuffer trace = new StringBuffer();
    // The map returned here is used three times below: to find the wrapper, to translate parameter
    // ids to device addresses, and to drive applyConfig; the trace is logged only when it is
    // non-empty.
    HashMap map = project.diffAgainst(expandedProgram, project, false, trace);
    if (trace.length() > 0)
      Toolbox.logDebug(trace.toString());

    // extract macro wrapper
    Macro wrapper =
      (Macro) map.get(((ProgramStep) expandedProgram.get(0)).getMacroBlock(project));
    Macro macroCopy = project.duplicate(wrapper);
    // Mapping the wrapper to its duplicate means that later lookups through the map land on the
    // copy, not the original.
    map.put(wrapper, macroCopy);

    // load parameters and apply map
    NodeList paramElements = me.document.getElementsByTagName("parameter");
    for (int i = 0; i < paramElements.getLength(); i++) {
      Element el = (Element) paramElements.item(i);
      // Each parameter id is translated through the map to a device address, then given the stored
      // canonical value.
      device.getParameter(FbeUtil.findMatchingAddress(map, Integer.parseInt(el.getAttribute("id"))))
        .importValue(el.getAttribute("canonical-value"), null);
    }
    // applyConfig runs on every mapped block after the wrapper copy is added, so links into the
    // wrapper point at the copy.
    for (Iterator i = map.keySet().iterator(); i.hasNext();)
      ((FunctionBlock) i.next()).applyConfig(map);

    // add the macro to the program
    UserData userData = device.getUserData();
    // The copy is placed at the requested point with no rotation; the reset afterwards runs once
    // placement is done.
    userData.setBlockPlacement(macroCopy, place, false, UserData.ORIENTATION_0);
    userData.reset();
  }

  // == MACRO PRIVATIZATION AND COUPON CODING ==

  /**
   * Convenience routine to throw on invalid token type
   */
  private static void checkTokenType(int type) {
    // Only the four type codes that createToken and deriveToken pass are accepted; anything else
    // throws through rethrow.
    try {
      if (type != 34 && type != 35
          && type != 18 && type != 19)
        throw new Exception("invalid macro token type");
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * The token is read as a base-36 number, its bytes are decompressed and read as UTF-8 text, and
   * the text is split on ';'. The second field must equal b64encodedInt, and the first is parsed
   * as a hex id, so the text "1f;abc" checked against "abc" gives 31. A mismatch or malformed
   * input throws, and checked exceptions escape undeclared.
   */
  public static int parseTokenId(String b64encodedInt, String token) {
    try {
      byte[] packedToken = Capabilities.decompress((new BigInteger(token, 36)).toByteArray());
      String qualToken = new String(packedToken, "UTF-8");
      String[] terms = qualToken.split(";");
      if (!terms[1].equals(b64encodedInt))
        throw new Exception("corrupted token");
      int id= Integer.parseInt(terms[0], 0x10);
      return id;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Load the stored tokens from the preferences
   */
  public static ArrayList loadTokens() {
    // Splitting an empty preference, or one with doubled spaces, gives empty pieces, which are
    // skipped.
    ArrayList tokens = new ArrayList();
    String alltokens = Toolbox.prefs.get("macro-tokens", "");
    String[] pieces = alltokens.split(" ");
    for (int i = 0; i < pieces.length; i++) {
      if (!pieces[i].equals("")) {
        tokens.add(new Token(pieces[i]));
      }
    }
    return tokens;
  }

  /**
   * The same stored list, filtered down to tokens whose isValid holds.
   */
  public static Vector loadActiveTokens() {
    Vector validTokens = new Vector();
    ArrayList allTokens = loadTokens();
    for (Iterator i = allTokens.iterator(); i.hasNext();) {
      Token atoken = (Token) i.next();
      if (atoken.isValid())
        validTokens.add(atoken);
    }
    return validTokens;
  }

  /**
   * Rewrites the whole stored list. Tokens that do not match keep their order. When a stored token
   * matches the new one, a valid stored token is kept and the new one dropped. An invalid stored
   * token is replaced by a valid new one, which is then appended at the end. If both are invalid,
   * the stored one stays.
   */
  private static void saveTokens(Token newToken) {
    StringBuffer tokens = new StringBuffer();
    ArrayList loadedTokens = loadTokens();
    for (Iterator i = loadedTokens.iterator(); i.hasNext();) {
      Token atoken = (Token) i.next();
      if (atoken.sameAs(newToken)) {
        if (atoken.isValid()) {
          newToken = null;
        }
        else if (newToken.isValid())
          atoken = null;
        else
          newToken = null;
      }
      if (atoken != null) {
        tokens.append(atoken.getCode());
        tokens.append(" ");
      }
    }
    if (newToken != null)
      tokens.append(newToken.getCode());
    Toolbox.prefs.put("macro-tokens", tokens.toString());
  }

  /**
   * Id 0 is always allowed. For any other id, a stored token counts whether or not it is valid,
   * and a failure while loading counts as not found.
   */
  public static boolean hasToken(int tokenId) {
    if (tokenId == 0)
      return true;
    try {
      ArrayList tokens = loadTokens();
      for (Iterator iter = tokens.iterator(); iter.hasNext();) {
        Token token = (Token) iter.next();
        if (token.id == tokenId)
          return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Unlike hasToken, the matching token must also be valid, and id 0 gets no special case.
   */
  public static boolean isActiveToken(int tokenId) {
    try {
      ArrayList tt = loadTokens();
      for (Iterator titer = tt.iterator(); titer.hasNext();) {
        Token aToken = (Token) titer.next();
        if (aToken.id == tokenId && aToken.isValid())
          return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * True when any stored token is valid, whatever its id.
   */
  public static boolean hasActiveToken() {
    try {
      ArrayList tt = loadTokens();
      for (Iterator titer = tt.iterator(); titer.hasNext();) {
        Token aToken = (Token) titer.next();
        if (aToken.isValid())
          return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Derive a Daughter token from a terminal token, suitable for embedding
   * into a project; the derived token is returned
   *
   */
  public static Token deriveToken(Token parentToken, boolean active, int blockId)
    throws InvalidKeyException, NoSuchAlgorithmException,
           BadPaddingException, IllegalBlockSizeException,
           NoSuchPaddingException
  {
    // The active flag picks type code 19 or 18, and the token carries the parent's id and the
    // given block id.
    return new Token(active?19:18, parentToken.id, blockId);
  }

  public static void publishMacro(Macro macroBlock,
                                  String category,
                                  String label,
                                  String userName,
                                  String userEmail)
  {
    // The macro XML text travels inside the form as macrodata. A reply starting with "OK" is
    // success; any other reply becomes the exception message.
    try {
      // encode macro as xml text
      StringWriter writer = new StringWriter();
      macroBlock.writeXml(new PrintWriter(writer), true, category, label);

      // build form data
      StringBuffer data = new StringBuffer();
      data.append("operation="); data.append("public");
      data.append("&agent="); data.append(Capabilities.getSavvyIdHex());
      data.append("&category="); data.append(URLEncoder.encode(category, "UTF-8"));
      data.append("&name="); data.append(URLEncoder.encode(label, "UTF-8"));
      data.append("&username="); data.append(URLEncoder.encode(userName, "UTF-8"));
      data.append("&useremail="); data.append(URLEncoder.encode(userEmail, "UTF-8"));
      data.append("&macroname="); data.append(URLEncoder.encode(macroBlock.getHashName(), "UTF-8"));
      data.append("&macrodata="); data.append(URLEncoder.encode(writer.toString(), "UTF-8"));

      // post form
      URL url = URI.create("https://vendor.example/tech/macro/savvy/macros.php").toURL();
      String result = postForm(url, data.toString());
      if (result.startsWith("OK")) {
      }
      else throw new Exception(result);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public static void publishPrivateMacro(Macro macroBlock,
                                        Token parentToken,
                                        String category, String label)
  {
    try {
      // encode macro as xml text
      StringWriter writer = new StringWriter();
      // Unlike a public publish, the XML is written with the parent token, and the form sends the
      // token that parentToken.tokenFor yields for this block.
      macroBlock.writeXml(new PrintWriter(writer), true, category, label, parentToken);

      // build form data
      StringBuffer data = new StringBuffer();
      data.append("operation="); data.append("private");
      data.append("&agent="); data.append(Capabilities.getSavvyIdHex());
      data.append("&category="); data.append(URLEncoder.encode(category, "UTF-8"));
      data.append("&name="); data.append(URLEncoder.encode(label, "UTF-8"));
      data.append("&token="); data.append(URLEncoder.encode(parentToken.tokenFor(macroBlock), "UTF-8"));
      data.append("&macroname="); data.append(URLEncoder.encode(macroBlock.getHashName(), "UTF-8"));
      data.append("&macrodata="); data.append(URLEncoder.encode(writer.toString(), "UTF-8"));

      // post form
      URL url = URI.create("https://vendor.example/tech/macro/savvy/macros.php").toURL();
      String result = postForm(url, data.toString());
      if (result.startsWith("OK"))
        stopThread();
      else throw new Exception(result);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }



  // == COUPON CODING TOOLS ==

  /**
   * Generate a gift token
   */
  public static Token createToken(boolean active, int activationKey, String customer, 
                                    String invoice, String name, String email, String notes) {
    // The id is random and nonzero, and the type code follows the active flag. The coupon is built
    // locally and sent to the server, and it is returned only when the reply starts with "OK".
    try {
      // token parameters
      String operation = "create";
      int id = randomId();
      int type = active ? 35 : 34;

      // replace tabs and limit input lengths
      customer = truncate(customer, 64);
      invoice = truncate(invoice, 64);
      name = truncate(name, 64);
      email = truncate(email, 64);
      notes = truncate(notes, 512);

      // make the tokens
      Token coupon = new Token(type, id, activationKey);

      // build form data
      StringBuffer data = new StringBuffer();
      data.append("operation="); data.append(operation);
      data.append("&agent="); data.append(Capabilities.getSavvyIdHex());
      data.append("&id="); data.append(URLEncoder.encode(Integer.toString(id), "UTF-8"));
      data.append("&type="); data.append(URLEncoder.encode(Integer.toString(type), "UTF-8"));
      data.append("&number="); data.append(URLEncoder.encode(Integer.toString(activationKey), "UTF-8"));
      data.append("&customer="); data.append(URLEncoder.encode(customer, "UTF-8"));
      data.append("&invoice="); data.append(URLEncoder.encode(invoice, "UTF-8"));
      data.append("&name="); data.append(URLEncoder.encode(name, "UTF-8"));
      data.append("&email="); data.append(URLEncoder.encode(email, "UTF-8"));
      data.append("&notes="); data.append(URLEncoder.encode(notes, "UTF-8"));
      data.append("&coupon="); data.append(URLEncoder.encode(coupon.getCode(), "UTF-8"));

      // post form
      URL url = URI.create("https://vendor.example/tech/macro/savvy/tokens.php").toURL();
      String result = postForm(url, data.toString());
      if (result.startsWith("OK"))
        return coupon;
      else throw new Exception(result);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Zero is redrawn because hasToken treats id 0 as needing no token at all.
   */
  private static int randomId() {
    int id = 0;
    Random r = new SecureRandom();
    while (id == 0)
      id = r.nextInt();
    return id;
  }

  private static String truncate(String input, int max) {
    // Tabs become spaces before the cut, so "a\tbc" with a limit of 2 gives "a ".
    String out = input.replace("\t", " ");
    if (out.length() > max)
      out = out.substring(0, max);
    return out;
  }

  public static String dumpTokens()
    throws IOException
  {
    // Returns the server's raw reply text to the caller, without checking it.
    return postForm(URI.create("https://vendor.example/tech/macro/savvy/tokens.php").toURL(), "operation=dump&agent="+Capabilities.getSavvyIdHex());
  }

  /**
   * Generate an on-screen token summary, or return null
   */
  public static JPanel createTokenPanel() {
    // Returns null when no tokens are stored or loading fails. Every stored token is listed, valid
    // or not, one label per line.
    JPanel result = null;
    try {
      ArrayList tokens = loadTokens();
      if (!tokens.isEmpty()) {
        Box box = new Box(BoxLayout.Y_AXIS);
        for (Iterator i = tokens.iterator(); i.hasNext();) {
          Token token = (Token) i.next();
          JLabel line = new JLabel(token.toString());
          line.setFont(new Font("sansserif", Font.PLAIN, 12));
          box.add(line);
        }
        result = new JPanel();
        result.add(box);
        result.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("MACRO_TOKENS")));
      }
    } catch (Exception e) {
      Toolbox.logException(e);
    }
    return result;
  }

  // == MACRO ENCODE/DECODE ==

  public static String encodeTokens(ArrayList macroPageSteps, BlockContainer project)
    throws InvalidKeyException, NoSuchAlgorithmException,
           BadPaddingException, IllegalBlockSizeException,
           NoSuchPaddingException
  {
    // Defaults to compressed, base-36 output, the form that starts with '.'.
    return encodeTokens(macroPageSteps, project, true, true);
  }

  public static String encodeTokens(ArrayList macroPageSteps, BlockContainer project,
                                    boolean isCompressed, boolean isSerialized)
    throws InvalidKeyException, NoSuchAlgorithmException,
           BadPaddingException, IllegalBlockSizeException,
           NoSuchPaddingException
  {

    // Each step's int code becomes four big-endian bytes, so 0x01020304 gives 01 02 03 04.
    byte[] packedTokens = new byte[4 * macroPageSteps.size()];
    int i = 0;
    for (Iterator iter = macroPageSteps.iterator(); iter.hasNext();) {
      ProgramStep step = (ProgramStep) iter.next();
      int key = step.encode();
      packedTokens[i++] = (byte) (key >>> 24);
      packedTokens[i++] = (byte) (key >>> 16);
      packedTokens[i++] = (byte) (key >>> 8);
      packedTokens[i++] = (byte) (key >>> 0);
    }

    StringBuffer out = new StringBuffer();
    // Prefixes: '.' for compressed base-36, ';' for uncompressed base-36, ':' for uncompressed
    // hex, and none for compressed hex. decodeTokens reads a missing prefix as compressed hex.
    if (isCompressed) {
      if (isSerialized)
        out.append('.');
    }
    else if (isSerialized)
      out.append(';');
    else
      out.append(':');
    if (isCompressed) {
      packedTokens = Capabilities.compress(packedTokens);
    }
    if (isSerialized)
      out.append((new BigInteger(packedTokens)).toString(36));
    else
      out.append(Device.hexDump(packedTokens));
    return out.toString();
  }

  public static ArrayList decodeTokens(String macroPageStepsStr)
    throws InvalidKeyException, NoSuchAlgorithmException,
           BadPaddingException, IllegalBlockSizeException,
           NoSuchPaddingException
  {

    ArrayList tokens = new ArrayList();
    // An empty string gives an empty list, and any first character other than the three prefixes
    // is left in place as the start of compressed hex.
    if (!macroPageStepsStr.isEmpty()) {
      boolean compressed = true;
      boolean serialized = false;
      char type = macroPageStepsStr.charAt(0);
      if (type == '.') {
        compressed = true;
        serialized = true;
        macroPageStepsStr = macroPageStepsStr.substring(1);
      }
      else if (type == ';') {
        compressed = false;
        serialized = true;
        macroPageStepsStr = macroPageStepsStr.substring(1);
      }
      else if (type == ':') {
        compressed = false;
        serialized = false;
        macroPageStepsStr = macroPageStepsStr.substring(1);
      }
      byte[] uncompressed;
      if (serialized)
        uncompressed = (new BigInteger(macroPageStepsStr, 36)).toByteArray();
      else
        uncompressed = Device.parseHexBytes(macroPageStepsStr);
      // Steps 0x00000001 and 0x00000002 come back as the 5 bytes 01 00 00 00 02. The padded length
      // is 5 + 4 - 1 = 8, so 3 sign bytes of 00 are put in front, restoring 8 bytes; a negative
      // first byte pads with FF instead.
      if (serialized && !compressed && uncompressed.length % 4 != 0) {
        // restore leading sign bytes dropped by the BigInteger round trip
        byte[] padded = new byte[uncompressed.length + 4 - uncompressed.length % 4];
        int pad = padded.length - uncompressed.length;
        byte sign = (byte) (uncompressed[0] < 0 ? -1 : 0);
        for (int k = 0; k < pad; k++)
          padded[k] = sign;
        System.arraycopy(uncompressed, 0, padded, pad, uncompressed.length);
        uncompressed = padded;
      }
      if (compressed)
        uncompressed = Capabilities.decompress(uncompressed);
      // Trailing bytes that do not fill a whole four-byte step are ignored.
      int n = uncompressed.length/4;
      for (int i=0; i<n; i++) {
        ProgramStep token = new ProgramStep(uncompressed, 4*i);
        tokens.add(token);
      }
    }
    return tokens;
  }

  // == INTERNET TOOLS ==

  public static String postForm(URL url, String data)
    throws IOException
  {
    // set up connection
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setUseCaches(false);
    connection.setDefaultUseCaches(false);
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    // Every form post carries the same authorization header as the cloud fetch.
    connection.setRequestProperty("Authorization", ECommerce.authHeader());
    connection.connect();

    // send data to server
    OutputStream out = connection.getOutputStream();
    // The form data is already URL-encoded ASCII, so the platform default charset does not change
    // the bytes sent.
    out.write(data.getBytes());
    out.flush();
    out.close();

    // get reply
    InputStream in;
    ByteArrayOutputStream reply = null;
    // For HTTP error statuses, HttpURLConnection throws IOException here, so the caller gets an
    // exception rather than the error body.
    if ((in = connection.getInputStream()) != null) {
      reply = new ByteArrayOutputStream();
      byte[] buf = new byte[512];
      int count;
      while ((count = in.read(buf, 0, buf.length)) != -1) {
        reply.write(buf, 0, count);
      }
      in.close();

      // flush reply
      reply.flush();
    }
    connection.disconnect();
    // The reply is decoded as UTF-8; callers check whether it starts with "OK".
    return new String(reply.toByteArray(), "UTF-8");
  }

  /**
   * At each call site T is inferred as RuntimeException, and the cast has no effect at run time,
   * so the original throwable, checked or not, propagates unchanged. The return type only lets
   * callers write "throw rethrow(t)" to satisfy the compiler.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }
}
