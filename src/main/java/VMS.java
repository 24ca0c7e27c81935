/*
 * Represents one share on a Machine and holds its password and tables of its files and
 * directories. Each server operation posts form fields naming the user, password, machine, type
 * and share through CGIConn, then reads the reply line by line. expand and verify rebuild the
 * listing from those lines and can change the machine's type. searchForFile, fileUpload and
 * createDir first check needInfo, and when no password is known they open a password dialog on the
 * FileFrame, tagged with the operation name, instead of sending. DataEntry stores an entered
 * password and can re-run expand.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VMS implements Expandable {
    private static final String sccsID = "@(#)VMS.java	2.6 99/03/23 Example Corp.";

    /**
     * Files are keyed by name. The table is cleared at the start of each expand or verify and
     * refilled from the reply lines.
     */
    Hashtable files = new Hashtable();
    Hashtable dirs = new Hashtable();
    /**
     * A null value means no password is known. That makes needInfo true, so the request methods
     * prompt instead of sending.
     */
    String password;
    Machine parent;
    String name;

    VMS(Machine parent, String name)
    {
	this.parent = parent;
	this.name = name;
	this.password = null;
    }

    VMS(Machine parent, String name, String password)
    {
	this.parent = parent;
	this.name = name;
	this.password = password;
    }

    String getName()
    {
	return name;
    }

    String getPass()
    {
	return password;
    }

    String getMachineName()
    {
	return parent.getName();
    }

    Machine getMachine()
    {
	return parent;
    }

    rp getApplet()
    {
	return parent.getApplet();
    }

    VMS getVMS()
    {
	return this;
    }

    /**
     * This is used as the "dir" field, so search, upload and folder creation target the share's
     * top level, given as the machine's separator string.
     */
    String pathName()
    {
	return parent.sep;
    }

    /**
     * For machine "alpha" and share "docs" this gives "alpha:docs".
     */
    String fullPathName()
    {
	return parent.name + ":" + name;
    }

    boolean hasDirectory(String name)
    {
	if (dirs == null) {
	    return false;
	}
	return dirs.containsKey(name);
    }

    Directory addDirectory(String name)
    {
	// A directory with the same name replaces the earlier table entry, and the object from
	// getApplet() is told about each one.
	Directory d = new Directory(this, name);
	dirs.put(d.name, d);
	getApplet().addDirectory(d, this);
	return d;
    }

    void removeDirectory(String name)
    {
	Directory d = (Directory)dirs.remove(name);
	getApplet().removeDirectory(d);
    }

    public synchronized boolean expand(boolean recurse) throws VMSException
    {
	// Emptying the file table and this share's tree nodes first means the entries are re-added
	// from this reply alone.
	files.clear();
	parent.clearTree(this);
	// Note:  recurse is implicitly assumed to be true...
	try {
	    String ecoms =
		"func=expandVMS&" +
		"username=" + URLEncoder.encode(Util.username) + "&" +
		"pass=" + URLEncoder.encode(password) + "&" +
		"machine=" + parent.name + "&" +
		"type=" + parent.type + "&" +
		"VMS=" + URLEncoder.encode(name);

	    CGIConn dc = new CGIConn(getApplet(), ecoms);
	    BufferedReader di = dc.URLpost();
	    
	    // The reply rules work like this. Blank lines are skipped. "ERROR:" throws. "OK:" returns
	    // true at once and leaves the rest unread. Any other line is a tab-separated entry:
	    // "D\tsrc" adds directory src, and any other first field passes the next three fields to
	    // RPFile.
	    String line = di.readLine();
	    
	    while (line != null) {
		line = line.trim();
		if (line.length() == 0) {
		    line = di.readLine();
		    continue;
		}
		if (line.startsWith("ERROR:")) {
		    // Clearing the password makes needInfo true, so the next request on this share prompts
		    // for a new one.
		    password = null;
		    String type = parent.getType();
		    // For Windows machines, only clear the share's password
		    if (!(type.equals("WIN") || type.equals("NT"))) {
			parent.setPassword(null);
		    }
		    di.close();
		    throw new VMSException(name, "expand " + line);
		}

		if (line.startsWith("OK:")) {
		    di.close();
		    return true;
		}

		// Unlike verify(), this keeps going after a type line, with the line after it.
		if (line.startsWith("?FTP"))
		    parent.setType("FTP");
		if (line.startsWith("?NFS"))
		    parent.setType("NFS");
		if (line.startsWith("?FTP") || line.startsWith("?NFS")) {
		    line = di.readLine();
		    continue;
		}

		StringTokenizer entry = new StringTokenizer(line, "\t");
		String filetype = entry.nextToken();
		RPFile f;
		if (filetype.equalsIgnoreCase("D")) {
		    addDirectory(entry.nextToken());
		} else {
		    f = new RPFile(this,
				   entry.nextToken(),
				   entry.nextToken(),
				   entry.nextToken());
		    // Entries are keyed by the file's name, so a repeated name keeps the file from the
		    // last such line.
		    files.put(f.name, f);
		    getApplet().addFile(f);
		}
		line = di.readLine();
	    }

	    di.close();
	    di = null;
	    dc = null;
	    return true;
	} catch (IOException e) {
	    // An I/O failure is only printed and reported as false. The finally block still refreshes
	    // the tree on every exit, including ERROR and OK.
	    System.out.println(e.getMessage());
	    return false;
	} finally {
	    parent.updateTree();  // Update the display if necessary
	}
    }

    // Ask the server to verify the share, adding any entries it returns.
    public synchronized boolean verify() throws VMSException
    {
	// Uses the same request and reply format as expand. Here a "?FTP" or "?NFS" line ends with
	// true, and there is no tree refresh.
	files.clear();
	parent.clearTree(this);
	try {
	    String ecoms =
		"func=verifyVMS&" +
		"username=" + URLEncoder.encode(Util.username) + "&" +
		"pass=" + URLEncoder.encode(password) + "&" +
		"machine=" + parent.name + "&" +
		"type=" + parent.type + "&" +
		"VMS=" + URLEncoder.encode(name);

	    CGIConn dc = new CGIConn(getApplet(), ecoms);
	    BufferedReader di = dc.URLpost();
	    
	    String line = di.readLine();
	    
	    while (line != null) {
		line = line.trim();
		if (line.length() == 0) {
		    line = di.readLine();
		    continue;
		}
		if (line.startsWith("ERROR:")) {
		    password = null;
		    // As in expand(), for Windows machines only clear the share's password
		    String type = parent.getType();
		    if (!(type.equals("WIN") || type.equals("NT")))
			parent.setPassword(null);
		    di.close();
		    throw new VMSException(name, "verify " + line);
		}

		if (line.startsWith("OK:")) {
		    di.close();
		    return true;
		}
		// Here the first type line ends the read, so entries after it are not added.
		if (line.startsWith("?FTP")) {
		    parent.setType("FTP");
		    di.close();
		    return true;
		}
		if (line.startsWith("?NFS")) {
		    parent.setType("NFS");
		    di.close();
		    return true;
		}

		StringTokenizer entry = new StringTokenizer(line, "\t");
		String filetype = entry.nextToken();
		RPFile f;
		if (filetype.equalsIgnoreCase("D")) {
		    addDirectory(entry.nextToken());
		} else {
		    f = new RPFile(this,
				   entry.nextToken(),
				   entry.nextToken(),
				   entry.nextToken());
		    files.put(f.name, f);
		    getApplet().addFile(f);
		}
		line = di.readLine();
	    }

	    di.close();
	    di = null;
	    dc = null;
	    return true;
	} catch (IOException e) {
	    System.out.println(e.getMessage());
	    return false;
	}
    }

    /**
     * An empty string counts as a known password; only null asks for one.
     */
    public boolean needInfo()
    {
	if (password != null)
	    return false;
	return true;
    }

    public void DataEntry(FileFrame owner, String name, String pass,
			  boolean reload)
	throws VMSException
    {
	// A share on a "WIN" machine, or any share without a password, takes the entered password,
	// and an empty entry falls back to the machine's password. Other shares keep their password.
	if (this.parent.getType().equals("WIN") || this.password == null) {
	    this.password = pass;
	    if (this.password == null || this.password.equals("")) {
		// If no password entered, use the machine's password
		this.password = this.parent.getPassword();
	    }
	}
	// The reload runs expand with the new password, so a rejected password shows up here as a
	// VMSException and is cleared again.
	if (reload)
	    expand(true);
    }

    /**
     * Returns false only when a password dialog was opened or failed to open. A missing CGI URL,
     * an I/O failure and a finished search all return true.
     */
    public boolean searchForFile(FileFrame owner, String search)
	throws RPException
    {
	if (Util.utilURL.equals("")) {
	    System.out.println("file cannot be opened, no URL");
	    return true;
	}

	if (needInfo()) {
	    try {
		owner.datadialog("Enter the password for this Share:",
				 "Sharename:", name,
				 false, false,
				 "Password:", true,
				 this, null,
				 "SEARCH");
		return false;
	    } catch (Exception e) {
		System.out.println(e.getMessage());
		return false;
	    }
	}

	try {
	    Machine mc = this.getMachine();
	    String ecoms =
		"func=searchFile&" +
		"username=" + URLEncoder.encode(Util.username) + "&" +
		"pass=" + URLEncoder.encode(password) + "&" +
		"machine=" + mc.name + "&" +
		"type=" + mc.type + "&" +
		"dir=" + URLEncoder.encode(this.pathName()) + "&" +
		"VMS=" + URLEncoder.encode(name) + "&" +
		"pattern=" + URLEncoder.encode(search);
	    
	    CGIConn dc = new CGIConn(getApplet(), ecoms);
	    BufferedReader di = dc.URLpost();

	    String line = "";
	    String result = "";
	    // Every trimmed reply line, blank ones included, is appended with a newline, and the whole
	    // text is shown in one info dialog. An "ERROR:" line throws and discards what was
	    // gathered.
	    while ((line = di.readLine()) != null) {
		line = line.trim();
		if (line.startsWith("ERROR:")) {
		    di.close();
		    throw new RPException(name, "Unable to search: " + line);
		}
		result += (line + "\n");
	    }

	    di.close();
	    di = null;
	    dc = null;
	    getApplet().doInfoDialog(owner, result);
	    return true;
	} catch (IOException e) {
	    System.out.println(e.getMessage());
	    return true;
	}
    }

    // Prepare file upload
    // This method needs to get the file upload URL from the CGI file
    // and open a browser window pointing to the file browse page.
    public void fileUpload(FileFrame owner) throws RPException
    {
	if (needInfo()) {
	    try {
		owner.datadialog("Enter the password for this Share:",
				 "Sharename:", name,
				 false, false,
				 "Password:", true,
				 this, null,
				 "UPLOAD");
		return;
	    } catch (Exception e) {
		System.out.println(e.getMessage());
		return;
	    }
	}

	String link = "";
	try {
	    Machine mc = this.getMachine();
	    String ecoms =
		"func=getBrowseWin&" +
		"username=" + URLEncoder.encode(Util.username) + "&" +
		"password=" + URLEncoder.encode(password) + "&" +
		"machine=" + mc.name + "&" +
		"type=" + mc.type + "&" +
		"dir=" + URLEncoder.encode(this.pathName()) + "&" +
		"VMS=" + URLEncoder.encode(name);
	    
	    CGIConn dc = new CGIConn(getApplet(), ecoms);
	    BufferedReader di = dc.URLpost();

	    String line = "";
	    // Reads "key=value" lines until a blank line or the end of the reply. Only "uploadpage" is
	    // kept, and its value is the text between the first and second "=", so "uploadpage=a=b"
	    // gives "a".
	    while ((line = di.readLine()) != null) {
		line = line.trim();
		if (line.length() == 0) break;
		if (line.startsWith("ERROR:")) {
		    di.close();
		    throw new RPException(name, "Unable to get browse page: " + line);
		}
		StringTokenizer st = new StringTokenizer(line, "=");

		String key = st.nextToken();
		String value = "";
		if (st.hasMoreTokens()) value = st.nextToken();

		if (key.equals("uploadpage")) {
		    link = value;
		}
	    }

	    di.close();
	    di = null;
	    dc = null;
	} catch (IOException e) {
	    System.out.println("doBrowseWin IOEx: " + e.getMessage());
	    throw new RPException(name, "Problem opening browse page: " + e.getMessage());
	}
	// When no uploadpage line arrives, link stays empty and is still passed on.
	getApplet().openWinBrowse(link);
    }

    public boolean createDir(FileFrame owner, String newdir)
	throws RPException
    {
	if (Util.utilURL.equals("")) {
	    System.out.println("file cannot be opened, no URL");
	    return true;
	}

	if (needInfo()) {
	    try {
		owner.datadialog("Enter the password for this Share:",
				 "Sharename:", name,
				 false, false,
				 "Password:", true,
				 this, null,
				 "CREATEDIR");
		return false;
	    } catch (Exception e) {
		System.out.println(e.getMessage());
		return false;
	    }
	}

	try {
	    Machine mc = this.getMachine();
	    String ecoms =
		"func=createDir&" +
		"username=" + URLEncoder.encode(Util.username) + "&" +
		"pass=" + URLEncoder.encode(password) + "&" +
		"machine=" + mc.name + "&" +
		"type=" + mc.type + "&" +
		"dir=" + URLEncoder.encode(this.pathName()) + "&" +
		"VMS=" + URLEncoder.encode(name) + "&" +
		"newdir=" + URLEncoder.encode(newdir);
	    
	    CGIConn dc = new CGIConn(getApplet(), ecoms);
	    BufferedReader di = dc.URLpost();

	    String line = "";
	    // Lines other than "ERROR:" are read and ignored, and reaching the end counts as success.
	    // Unlike searchForFile, an I/O failure here is thrown as an RPException.
	    while ((line = di.readLine()) != null) {
		line = line.trim();
		if (line.startsWith("ERROR:")) {
		    di.close();
		    throw new RPException(name, "Unable to create folder: " + line);
		}
	    }

	    di.close();
	    di = null;
	    dc = null;
	    getApplet().doInfoDialog(owner, "Folder has been created");
	    return true;
	} catch (IOException e) {
	    System.out.println(e.getMessage());
	    throw new RPException(name, "Unable to create folder: " + e.getMessage());
	}
    }

    public void clearTree(Object obj)
    {
	parent.clearTree(obj);
    }
}
