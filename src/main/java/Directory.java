import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
*
* This holds information about a directory
*
* Directories are organized as trees.  The VMS object contains the top
* level Directory object for each volume.
*
* The URL "expand" gets a list of all of the files and directories within
* a given directory, and creates all of the appropriate objects inside of
* this one.
*/
public class Directory implements Expandable{
    private static final String    sccsID = "@(#)Directory.java\t2.6 99/03/23 Example Corp";

    Hashtable files,subdirs;
    String name;
    VMS vms;
    // This allows us to construct a tree structure
    Directory parent;

    /**
    Top level directory construstor
    */
    Directory(VMS v, String n){
	vms = v;
	parent = null;
	name = n;
    }

    /**
    Sub directory level constructor
    */
    Directory(Directory d, String n){
	vms = null;
	parent = d;
	name = n;
    }

    /**
    Gets a pointer to the current session of the rp applet
    This ultimately is a pointer to the master "rp" class.
    */
    rp getApplet(){
	// Requires either vms or parent to be set, because parent is used without a check.
	if (vms != null)
	    return vms.getApplet();
	else
    	    return parent.getApplet();
    }

    /**
    Returns the machine object associated with this directory
    */
    Machine getMachine(){
	if (vms != null)
	    return vms.getMachine();
	else if (parent != null)
	    return parent.getMachine();
	else{
	    System.out.println("getMachine: no vms or parent for " + name);
	    return null;
	}
    }

    /**
    Returns the VMS object associated with this directory
    */
    VMS getVMS(){
	if (vms != null)
	    return vms;
	else if (parent != null)
	    return parent.getVMS();
	else{
	    System.out.println("getVMS: no vms or parent for" + name);
	    return null;
	}
    }

    /**
    Returns the full pathname of the directory, each level preceded by
    the machine's separator
    */
    String pathName(){
	// For example, with sep "/", top name "A" and a subdirectory "b", the top gives "/A" and the
	// subdirectory gives "/A/b".
	if (vms != null){
	    return getMachine().sep + name;
	} else if (parent != null){
	    return parent.pathName() + getMachine().sep + name;
	}else{
	    System.out.println("getMachine: no vms or parent for" + name);
	    return "P???";
	}
    }

    String longerPathName(){
	Machine m = getMachine();
	// For example, machine "m1", VMS "v" and path "/A/b" give "m1:v/A/b".
	return m.name + ":" + getVMS().name + pathName();
    }

    /**
    Reads the directory listing from the server and rebuilds the tree.
    Unless refresh is set, an already expanded directory is left alone.
    */
    public synchronized boolean expand(boolean refresh) throws RPException {
	boolean expanded = false;
	// A directory counts as expanded once both tables are non-null. Without refresh it then
	// returns false and makes no server call. A failed expand sets subdirs back to null, so the
	// next expand asks the server again.
	if (refresh != true && files != null && subdirs != null) return false;

	// The tables are replaced and old tree entries cleared first, so a re-expand does not list
	// entries twice.
	files = new Hashtable();
	subdirs = new Hashtable();
	if (vms != null) vms.clearTree(this);
	else parent.clearTree(this);

	if (Util.utilURL.equals("")){
	    System.out.println("directory cannot expand, no URL");
	    subdirs = null;
	    return false;
	}
	try{
	    BufferedReader in;
	    String VMSpass = "";
	    // get password
	    if (vms != null)
		VMSpass = vms.getPass();
	    else if (parent != null)
		VMSpass = parent.getVMSPass();
	    else
		VMSpass = Util.password;
	    // open URL
	    Machine m = getMachine();
	    String d = pathName();
	    String v = getVMS().name;
	    String content = "func=expandDir&username=" + URLEncoder.encode(Util.username) + "&pass=" +
			URLEncoder.encode(VMSpass) + "&machine=" + m.name + "&type=" + m.type + "&dir=" +
			URLEncoder.encode(d) + "&VMS=" + URLEncoder.encode(v);
	    in = new CGIConn(getApplet(), content).URLpost();
	    processStream(in);
	    in.close();
	    expanded = true;
	    return true;
	} catch (IOException e){
	    System.out.println(e.getMessage());
	    return false;
	} finally {
	    if (!expanded) subdirs = null;
	    // updateTree runs whether the expand succeeds or fails with an IOException or RPException.
	    getMachine().updateTree();
	}
    }

    /**
     * Each non-empty line is tab-separated: "D" plus a name marks a subdirectory, and anything
     * else is a file with three more fields. An "ERROR:" line throws RPException and keeps the
     * entries already read.
     */
    void processStream(BufferedReader in) throws IOException, RPException{
	String line, type;
	while ((line = in.readLine()) != null){
	    line = line.trim();
	    if (line.length() == 0) continue;
	    if (line.startsWith("ERROR:")){
		in.close();
		throw new RPException("expandDir", line);
	    }
	    StringTokenizer st = new StringTokenizer(line, "\t");
	    type = st.nextToken();
	    if (type.equalsIgnoreCase("D")){
		Directory dir = new Directory(this, st.nextToken());
		// A repeated name replaces the table entry but is still added to the applet again.
		subdirs.put(dir.name, dir);
		getApplet().addDirectory(dir, this);
	    }else{
		RPFile f = new RPFile(this, st.nextToken(), st.nextToken(), st.nextToken());
		files.put(f.name, f);
		getApplet().addFile(f);
	    }
	}
    }

    /* we are Expandable */
    // Directory doesn't support this function
    public boolean needInfo() {  return false; }

    // Directory does not support data entry
    public void DataEntry(FileFrame owner, String newName, String passwd, boolean reload) throws RPException {
    	System.out.println("called DataEntry on directory, thing1=" + newName + " thing2=" + passwd);
    	throw new RPException("Directory", "DataEntry not defined.");
    }

    /**
    This cleans the old tree so we don't get double entries
    */
    public void clearTree(Object obj){
	if (vms != null)
	    vms.clearTree(obj);
	else
	    parent.clearTree(obj);
    }

    /**
    Goes up to the parent VMS object to get the current password
    */
    public String getVMSPass(){
	// Falls back to Util.password when neither vms nor parent is set.
	String res = "";
	if (vms != null)
	    res = vms.getPass();
	else if (parent != null)
	    res = parent.getVMSPass();
	else
	    res = Util.password;
	return res;
    }

    public void searchForFile(FileFrame owner, String searchString) throws RPException {
	if (Util.utilURL.equals("")){
	    System.out.println("file cannot be opened, no URL");
	    return;
	}
	try{
	    // open URL
	    BufferedReader in;
	    Machine m = getMachine();
	    VMS v = getVMS();
	    String content = "func=searchFile&username=" + URLEncoder.encode(Util.username) +
		    "&pass=" + URLEncoder.encode(v.password) + "&machine=" + m.name +
		    "&type=" + m.type + "&dir=" + URLEncoder.encode(pathName()) +
		    "&VMS=" + URLEncoder.encode(v.name) +
		    "&pattern=" + URLEncoder.encode(searchString);
	    in = new CGIConn(getApplet(), content).URLpost();
	    String line;
	    // Collect the search results
	    String result = "";
	    // All trimmed response lines go into one info dialog. An "ERROR:" line anywhere throws
	    // before anything is shown.
	    while ((line = in.readLine()) != null){
		line = line.trim();
		if (line.startsWith("ERROR:")){
		    in.close();
		    throw new RPException(name, "Unable to search: " + line);
		}
		// collect search output
		result += line + "\n";
	    }
	    in.close();
	    getApplet().doInfoDialog(owner, result);
	} catch (IOException e){
	    System.out.println(e.getMessage());
	    return;
	}
    }

    public void createDir(FileFrame owner, String newdir) throws RPException {
	if (Util.utilURL.equals("")){
	    System.out.println("file cannot be opened, no URL");
	    return;
	}
	try{
	    // open URL
	    BufferedReader in;
	    Machine m = getMachine();
	    VMS v = getVMS();
	    String content = "func=createDir&username=" + URLEncoder.encode(Util.username) +
		    "&pass=" + URLEncoder.encode(v.password) + "&machine=" + m.name +
		    "&type=" + m.type + "&dir=" + URLEncoder.encode(pathName()) +
		    "&VMS=" + URLEncoder.encode(v.name) +
		    "&newdir=" + URLEncoder.encode(newdir);
	    in = new CGIConn(getApplet(), content).URLpost();
	    String line;
	    // Check the server output for errors
	    // The output is only scanned for "ERROR:", and the success message is fixed.
	    while ((line = in.readLine()) != null){
		line = line.trim();
		if (line.startsWith("ERROR:")){
		    in.close();
		    throw new RPException(name, "Unable to create folder: " + line);
		}
	    }
	    in.close();
	    getApplet().doInfoDialog(owner, "New folder has been created");
	} catch (IOException e){
	    System.out.println(e.getMessage());
	    throw new RPException(name, "Unable to create folder: " + e.getMessage());
	}
    }

    /**
    Asks the server for the upload page and opens it in a browse window.
    */
    public void fileUpload(FileFrame owner) throws RPException {
	Machine m;
	VMS v;
	try{
	    m = getMachine();
	    v = getVMS();
	} catch (Exception e){
	    System.out.println(e.getMessage());
	    return;
	}

	if (v.needInfo()){
	    // need to ask for share and password
	    try{
		owner.datadialog("Enter the password for this Share:", "Sharename:", name, false, false, "Password:", true, v, null);
		return;
	    } catch (Exception e){
	    	System.out.println(e.getMessage());
	    	return;
	    }
	}

	BufferedReader in;
	String line;
	String uploadPage = "";
	try {
    	    // This request sends the password as "password", where the other requests use "pass".
    	    String content = "func=getBrowseWin&username=" + URLEncoder.encode(Util.username) +
		    "&password=" + URLEncoder.encode(v.password) + "&machine=" + m.name +
		    "&type=" + m.type + "&dir=" + URLEncoder.encode(pathName()) +
		    "&VMS=" + URLEncoder.encode(v.name);
	    in = new CGIConn(getApplet(), content).URLpost();
	    while ((line = in.readLine()) != null){
		line = line.trim();
		// Reading stops at the first empty line. Only the first two "="-separated parts of a line
		// are used, so "uploadpage=a=b" sets uploadPage to "a".
		if (line.length() == 0) break; // done
		if (line.startsWith("ERROR:")){
		    in.close();
		    throw new RPException(name, "Unable to open browse window: " + line);
		}

		// parse the data into command and value pairs
		StringTokenizer st = new StringTokenizer(line, "=");
		String cmd = st.nextToken();
		String value = "";
		if (st.hasMoreTokens())
	    	    value = st.nextToken();

		if (cmd.equals("uploadpage"))
		    	uploadPage = value;
		}
	    in.close();
    	    } catch (IOException e){
	    		System.out.println("doBrowseWin IOEx: " + e.getMessage());
	    		in = null;
	    		throw new RPException(name, "Unable to open browse window: " + e.getMessage());
	    }

	    // If no uploadpage line arrived, the empty string is passed on.
	    getApplet().openWinBrowse(uploadPage);
    }

}
