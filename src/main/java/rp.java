/*
 * Starts a file-browsing session inside a browser page and coordinates its frames. init copies the
 * utilURL and user applet parameters into shared Util statics. startSession then posts to the
 * server for key=value session options and, if they load and a username is set, opens one
 * FileFrame. Every open FileFrame is kept in vf, and the tree, machine, directory and file methods
 * pass each update on to every frame in that list. When the last frame is removed, the host list
 * is posted back, the frames are disposed and the page is sent back through JavaScript, which is
 * also how errors reach the user.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

public class rp extends Applet {
  // Parameter names.  To change a name of a parameter, you need only make
  // a single change.  Simply modify the value of the parameter string below.
  private final String PARAM_utilURL = "utilURL";
  private final String PARAM_user = "user";

  private static final String sccsID = "@(#)rp.java	2.24 99/03/23 Example Corp.";

  private String      m_utilURL = "";
  private String      m_user = "";

  /**
   * init returns at once when this is set; without it, a second init would call startSession again
   * and open another FileFrame.
   */
  private boolean     WAS_STARTED = false;

  /**
   * Every loop in this class casts each element to FileFrame, so only FileFrame objects may be
   * added here.
   */
  private Vector      vf = new Vector();
  TheHood             theHood;
  /**
   * gotOptions and the feature flags below are set only by getInitOptions; a flag stays false
   * unless the server sends its keyword.
   */
  boolean             gotOptions = false;
  boolean             radius = false;
  boolean             remcon = false;
  boolean             rempca = false;
  /**
   * Holds the value of the remote_control option; getLastRemote uses it as a machine name to look
   * up in theHood.
   */
  String              lastremote = "";

  boolean             ntapps = false;
  boolean             xwin = false;
  boolean             telnet = false;
  /**
   * Set by getBrowserPrefs to "NSNAV" or "MSIE"; once it holds either value, later calls return at
   * once without checking again.
   */
  String              browserType = "";
  String              upWin = "";
  JSObject jswin;

  public String getAppletInfo() {
    return "Name: rptest\r\n" +
    "Author: Pat Example\r\n" +
    "Created with Microsoft Visual J++ Version 1.1";
  }

  public String[][] getParameterInfo() {
    String[][] info = {
      {PARAM_utilURL,    "String", "URL to call server utilities"},
      {PARAM_user,    "String", "User"},
    };
    return info;
  }

  public void init() {
    if (WAS_STARTED) return;

    String param;

    // Get parameters
    param = getParameter(PARAM_utilURL);
    // A null means the page did not set the parameter; m_utilURL and Util.utilURL then keep their
    // defaults, and getInitOptions fails when Util.utilURL is "".
    if(param!=null) {
      m_utilURL = param;
      Util.utilURL = m_utilURL;
    }
    param = getParameter(PARAM_user);
    if(param!=null) {
      m_user = param;
      Util.username = m_user;
    }

    // Set before startSession so the shared font already exists when the first FileFrame is built.
    Util.ffont = new Font("Courier", Font.PLAIN, 11);

    resize(100, 110);

    // privileges are optional; failures are ignored
    try {
      // Any failure, including NoClassDefFoundError where the netscape.security classes are
      // absent, is swallowed so the session still starts.
      PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      PrivilegeManager.enablePrivilege("UniversalPropertyWrite");
    } catch (NoClassDefFoundError e) {
    } catch (Exception e) {
    }

    WAS_STARTED = true;

    startSession();

  }

  public void destroy() {
  }

  public void start() {
  }

  public void startSession() {
    //create one TheHood for the session.
    if (theHood == null) theHood = new TheHood(this);
    
    //fetch the session options from the server; a non-empty result is an error message
    String opts = getInitOptions();
      // A non-empty result is an error text; it is escaped by jsString before going into the
      // alert, and stop() then runs endSession, which with no frames open only resets the page.
      if (!opts.equals("")) {
	jswin = JSObject.getWindow(this);
	jswin.eval("alert(\"" + jsString(opts) + "\");");
	
    	stop();
    	return;
        }
    // The check comes after getInitOptions because a server username line overwrites the one taken
    // from the applet parameter.
    if((Util.username==null) || Util.username.equals("")) {
	jswin = JSObject.getWindow(this);
	jswin.eval("alert(\"You do not have a valid Username.\\n"+
		    "You must Edit Preferences on the Desktop.\");");
    	stop();
        return;
      }
    //if got here then create a top-level frame
    String theName = Util.productName +" "+Util.appName+" (Java)";
    FileFrame fc = new FileFrame(this,theName,Util.username);
    // Adding the frame to vf is what lets the broadcast methods reach it and lets removeFrame end
    // the session once it closes.
    vf.addElement(fc);
  }

  /**
   * All frames are hidden in one pass before any is disposed, so none stays on screen while the
   * others are torn down.
   */
  void endSession() {
    //hide the browsers and dispose of them
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      ((FileFrame)e.nextElement()).hide();
    }
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = ((FileFrame)e.nextElement());
      f.dispose();
      vf.removeElement(f);
    }
    //set the html page back
    
    try {
	// Any exception from the JavaScript bridge is ignored, so frame teardown still counts as
	// finished when the page calls fail.
	jswin = JSObject.getWindow(this);
	jswin.eval("parent.f3.goBack();");
	jswin.eval("parent.document.close();");
    } catch (Exception e) {
	
    }
  }

  /**
   * Closes, hides and disposes every frame but leaves each one in vf.
   */
  void	hideFileFrames() {
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = ((FileFrame)e.nextElement());
      f.closeThis();
      f.hide();
      f.dispose();
    }
  }

  /**
   * Frames are matched by identity, and the loop stops right after the removal so enumeration does
   * not carry on over the changed Vector. Only when vf ends up empty is the host list saved, fc
   * disposed and the session ended; otherwise fc is only hidden.
   */
  void removeFrame(FileFrame fc) {
    Enumeration e;

    for (e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = ((FileFrame)e.nextElement());
      if(f==fc) {
	f.hide();
	vf.removeElement(f);
        break;
      }
    }
    if (vf.size() == 0) {
      saveHostList();
      fc.dispose();
      endSession();
    }
  }

  /**
   * Because the applet's stop also ends the session, leaving the page tears down all frames.
   */
  public void stop() {
      endSession();
  }

  TheHood getHood() {
    return theHood;
  }

  //clear the tree root in every open frame
  void clearTreeRoot() {
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = ((FileFrame)e.nextElement());
      f.clearTreeRoot();
    }
  }

  //pass clearTree on to every open frame
  void clearTree(Object o) {
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = ((FileFrame)e.nextElement());
      f.clearTree(o);
    }
  }
      
  void addMachine(Machine mc){
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = (FileFrame)e.nextElement();
      f.addMachine(mc);
    }
  }

  void addVMS(VMS vms, Object o){
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = (FileFrame)e.nextElement();
      f.addVMS(vms, o);
    }
  }
  void addDirectory(Directory dir, Object o) {
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = (FileFrame)e.nextElement();
      f.addDirectory(dir, o);
    }
  }

  void removeDirectory(Directory dir) {
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = (FileFrame)e.nextElement();
      f.removeDirectory(dir);
    }
  }

  void addFile(RPFile fl){
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = (FileFrame)e.nextElement();
      f.addFile(fl);
    }
  }

  void updateTree() {
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = ((FileFrame)e.nextElement());
      f.updateTree();
    }
  }

  void updateTree(boolean expand) {
    for (Enumeration e = vf.elements() ; e.hasMoreElements() ;) {
      FileFrame f = ((FileFrame)e.nextElement());
      f.updateTree(expand);
    }
  }

  /**
   * Replaces the parent document with a timeout notice and then stops, which disposes all frames.
   */
  void doTimeOut() {
    jswin = JSObject.getWindow(this);
    
    jswin.eval("parent.document.write(\"<body bgcolor=white>\","+
		"\"<p>Your session has timed out.\","+
		"\"<p>Please close this window and log in from the desktop again.\");");
    jswin.eval("parent.document.close();");
		
    stop();
  }


  void warning(FileFrame fc, String message) {
    fc.warning(message);
  }

  void doInfoDialog(FileFrame fc, String message) {
    fc.doInfoDialog(message);
  }
  String getHostInfo(URL url) {
    String urlStr = url.getProtocol() + "://" + url.getHost();
    if (url.getPort() > 0) urlStr += ":"+url.getPort();
    return urlStr;
  }
  
  /**
   * Returns "" on success or a message to show. Reads key=value lines until a blank line or end of
   * stream, and a line starting with "ERROR:" is returned as it stands. Only the second
   * "="-separated token becomes the value, so "a=b=c" yields "b" and "key=" yields "".
   */
  String getInitOptions() {
    if(Util.utilURL.equals("")) {
      System.out.println("no URL");
      return ("Incorrect url to Apps Server.");
      }
    try {
      CGIConn cgi = new CGIConn(this,"func=initOptions");
      BufferedReader br = cgi.URLpost();
      String line = "";

      while((line = br.readLine()) != null) {
	line = line.trim();
	if(line.length()==0) break; // read until empty line

        if(line.startsWith("ERROR:")) { br.close(); return(line); }

	StringTokenizer st = new StringTokenizer(line, "=");
	String keyword = st.nextToken();
	String value = "";
	if (st.hasMoreTokens()) value = st.nextToken();

	if(keyword.equals("username")) Util.username = value;
	if(keyword.equals("mailserver")) Util.mailserver = value;
	if(keyword.equals("replyto")) Util.replyto = value;
	if(keyword.equals("Hostlist")) Util.addInitHostList(value);
	if(keyword.equals("prodname")) Util.productName = value;
	if(keyword.equals("appname")) Util.appName = value;
	if(keyword.equals("releaseno")) Util.prodRelease = value;
	if(keyword.equals("releasedate")) Util.prodReleaseDate = value;
	if(keyword.equals("coname")) Util.companyName = value;
	if(keyword.equals("coloc")) Util.companyLoc = value;
	if(keyword.equals("netletURL")) {
	  String netletURL = "";
	  try {
	    String codeBase = getCodeBase().toString();
	    //strip out /apps/main/etc....
	    int i = codeBase.indexOf("/apps/main/netfile/");
	    netletURL = codeBase.substring(0,i) + value;
	  } catch (Exception e) {
	    System.out.println("Cant get netlet url "+e.toString());
	  }
	  Util.netletURL = netletURL;
	}
	// Features the server reports as enabled
	if(keyword.equals("radius")) {
	  if(value.equals("enabled")) {
	    radius = true;
	  }
	}
	if(keyword.equals("ntapps")) {
	  if(value.equals("enabled")) {
	    ntapps = true;
	  }
	}
	if(keyword.equals("xwin")) {
	  if(value.equals("enabled")) {
	    xwin = true;
	  }
	}
	if(keyword.equals("telnet")) {
	  if(value.equals("enabled")) {
	    telnet = true;
	  }
	}
	// Unlike the other features, any value turns this on, and the value itself is kept as the
	// remote machine name.
	if(keyword.equals("remote_control")) {
	  remcon = true;
	  lastremote = value;
	}
	if(keyword.equals("remote_pca")) {
	  if(value.equals("enabled")) {
	    rempca = true;
	  }
	}
	if(keyword.equals("helpURL")) {
	  String helpURL = "";
	  try {
	    String codeBase = getCodeBase().toString();
	    //strip out /apps/main/etc....
	    int i = codeBase.indexOf("/apps/main/netfile/");
	    helpURL = codeBase.substring(0,i) + value;
	  } catch (Exception e) {
	    System.out.println("Cant get help url "+e.toString());
	  }
	  Util.helpURL = helpURL;
	}
	// Set after each non-blank, non-error line, so one processed option line is enough.
	gotOptions = true;
      }
      br.close();
    } catch (IOException e1) {
        System.out.println(e1.getMessage());
        return ("Incorrect url to Apps Server.");
    }      
    return ("");
  }

  public String getLastRemoteName() {
    return lastremote;
  }

  // Escapes text for use inside a double-quoted JavaScript string literal.
  private static String jsString(String s) {
    if (s == null) return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"':  sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        default:
          if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
            String h = Integer.toHexString(c);
            sb.append("\\u");
            for (int j = h.length(); j < 4; j++) sb.append('0');
            sb.append(h);
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Returns null when the server sent no remote_control value; otherwise the result is whatever
   * theHood returns for that name.
   */
  public Machine getLastRemote() {
    if(lastremote.equals("")) return null;
    return theHood.getMachine(lastremote);
  }

  /**
   * Posts the session's host list and reads the reply up to a blank line, only logging an ERROR:
   * line. Every exception is swallowed, so closing the last frame goes on even if saving fails.
   */
  void saveHostList() {
    System.out.println("hostlist: "+Util.getHostList());
    try {
      String query = "func=putSessionInfo"+
		     "&username="+URLEncoder.encode(Util.username)+
		     "&hostlist="+Util.getHostList(); 
      CGIConn cgi = new CGIConn(this,query);
      BufferedReader br = cgi.URLpost();
      String line = "";

      while((line = br.readLine()) != null) {
	      line = line.trim();
	      if(line.length()==0) break; // read until empty line
	      if(line.startsWith("ERROR:")) {
          System.out.println("got some error: "+line);
          br.close();
          return;
	      }
      }
      br.close();
    } catch (Exception e1) {
	System.out.println("Unable to save host list for this session.");
    }      
  }

  /**
   * Catches and logs RPException so callers holding a FileFrame need not handle it.
   */
  void getBrowserPrefs(FileFrame fc) {
    try {
      getBrowserPrefs();
    } catch (RPException e) {
      System.out.println("getBrowserPrefs exception: "+e.getMessage());
      return;
    }
  }

  /**
   * java.vendor is read only after both privileges are granted, and any failure returns with
   * browserType unchanged. An unknown vendor also leaves it "", so the next call tries again.
   */
  void getBrowserPrefs() throws RPException {
    if (browserType.equals("NSNAV") ||
	  browserType.equals("MSIE"))
    {
      return;
    }
    try {
      PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      PrivilegeManager.enablePrivilege("UniversalPropertyWrite");
    } catch (NoClassDefFoundError e) {
      //privileges not available; give up
      System.out.println("noclassdeffoundex: "+e.getMessage());
      return;
    } catch (Exception e) {
      //privileges not granted; give up
      System.out.println("exception: "+e.getMessage());
      System.out.println("           "+e);
      return;
    }
    String vendor = System.getProperty("java.vendor");
    if (vendor.startsWith("Netscape")) {
      browserType = "NSNAV";
    } else if (vendor.startsWith("Microsoft")) {
      browserType = "MSIE";
    } else {
      System.out.println("I have no idea which browser you are using.");
      return;
    }

  }

  /**
   * Only logs each applet found in the applet context; nothing is returned or stored.
   */
  void getAllApplets(FileFrame f) {
    System.out.println("Getting applets here");
    try {
      AppletContext ac = getAppletContext();

      Enumeration applets = ac.getApplets();

      while(applets.hasMoreElements()) {
        Object applet = applets.nextElement();
        System.out.println("Found "+applet);
      }
    } catch (Exception e) {
      System.out.println("exception: "+e.getMessage());
    }
  
  }

  /**
   * The date parameter is seconds plus milliseconds since the epoch, so it changes from call to
   * call. Because the window is named "upwin", window.open puts repeated uploads into the same
   * browser window.
   */
  void openWinBrowse(String lFile) {
    try {
      String urlStr = Util.utilURL + 
	"?func=viewFile"+
	"&filename=uploadPage.html"+
	"&localfile="+URLEncoder.encode(lFile)+
	"&username="+URLEncoder.encode(Util.username)+
	"&useSuffix="+"html"+
	"&date="+ Long.toString((new Date()).getTime()/1000 +System.currentTimeMillis());

	upWin = "upwin";
	
	jswin = JSObject.getWindow(this);
	
	jswin.eval("window.open(\""+jsString(urlStr)+"\",\""+jsString(upWin)+"\",\""+
		"width=400,height=200,toolbar=no,location=no,directories=no,menubar=no,resizable=yes,status=yes"+"\");");

    } catch (Exception e) {
      System.out.println("could not open upLoadWin "+e.getMessage());
    }
  }
}
