/*
 * Represents one remote host in a tree owned by a TheHood parent, and talks to a server script
 * through CGIConn posts whose replies are read line by line. In each reply, a line starting with
 * "ERROR:" aborts with an exception and other lines carry data. getMachineType fills type, sep and
 * domain from the server. needPass and needInfo call it first while type is "unknown" or null,
 * then decide whether credentials must be collected. DataEntry and AddPCShare take those
 * credentials, create VMS entries, test them and register them both in VMSs and with the parent,
 * while expand reloads the share list of "WIN" and "NT" hosts.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Machine implements Expandable {
	private static final String sccsID = "@(#)Machine.java\t2.14 99/03/23 Example Software Ltd";
	/**
	 * Owner of the displayed tree: it receives each registered VMS, stores domain passwords by
	 * domain and supplies the applet.
	 */
	TheHood 	parent;
	/**
	 * VMS entries keyed by share, volume or mount name; a key already present is reused rather
	 * than replaced by a second entry.
	 */
	Hashtable 	VMSs = new Hashtable();
	String 		name;
	/**
	 * Stays "unknown" until getMachineType takes it from a "?" reply line; needPass and needInfo
	 * test for this value, or null, to decide whether to query first.
	 */
	String 		type = "unknown";
	/**
	 * Null means no credentials are held; an "ERROR:" reply in expand or needPass resets it to
	 * null, and getMachineType sets it to the empty string for "WIN" and "NETWARE".
	 */
	String		password;
	/**
	 * Path separator set by getMachineType: backslash for "WIN" and "NT", slash for any other
	 * reported type.
	 */
	String		sep = "";
	/**
	 * Taken from a domain=value reply line; when non-empty on an "NT" host, the parent's password
	 * for this domain is used.
	 */
	String		domain = "";
	
	
	Machine(TheHood parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public String getName() { return name; }
	public String getType()  { return type; }
	public void   setType(String newtype) { type = newtype; }
	
	public void   setPassword(String pass) { password = pass; }
	public String getPassword() { return password; }

	rp getApplet() { return parent.getApplet(); }
	
	/**
	 * Reloads the share list only when force is set, otherwise just redraws and returns true. Old
	 * entries and tree nodes are dropped before the URL check, so a missing URL returns false with
	 * an empty list, and other types return true with the list cleared and nothing reloaded.
	 */
	public synchronized boolean expand(boolean force) throws MachineException {
		// call whenever you want to open the twisty
		if (force || VMSs == null) {
			String line = "";
			VMS vms;
			
			VMSs.clear();
			parent.clearTree(this);
			
        	if (Util.utilURL.equals("")) {
            	System.out.println("no URL defined");
            	return false;
        	}

        	if ((type.equals("WIN")) || (type.equals("NT"))) {
	            try {
                	
                	String props = "func=expandMachine"
								+ "&machine="	+ name 
								+ "&type=" 		+ type
								+ "&username=" 	+ URLEncoder.encode(Util.username)
								+ "&pass=" 		+ URLEncoder.encode(password);

                	CGIConn pc = new CGIConn(getApplet(), props);
                	BufferedReader br = pc.URLpost();

                	line = "";
                	// Primed with the empty string so the first pass only reads; later passes
                	// handle one trimmed line each, skipping blank ones, until readLine returns
                	// null.
                	while (line != null) {
                    	
                    	line = line.trim();
						if (line.length() != 0) {
							if (line.startsWith("ERROR:")) {
                        		// The rejected password is forgotten so the next needPass call
                        		// finds none held.
                        		password = null;
                        		br.close();
                        		throw new MachineException(name,
                                                	"expand "+line);
							}

                    		if ((type.equals("WIN")) || (type.equals("NT"))) {
                        		// A share name repeated in one reply is registered once.
                        		if (!VMSs.containsKey(line)) {
                            		
									// Only "NT" shares inherit the machine password; "WIN" shares
									// are created without one.
									if ((type.equals("NT")) && (password != null)) {
										vms = new VMS(this, line, password);
									} else {
										vms = new VMS(this, line);
									}
                                	parent.addVMS(vms, this);
                            		VMSs.put(line, vms);
                        		}
                    		}
                		}
                		line = br.readLine();
                	}
                	br.close();
					br = null;
					pc = null;
             	} catch (IOException e) {
					// On a read failure the tree is redrawn with the shares added so far and false
					// is returned.
					updateTree();
                	System.out.println("io exception:" + e.toString());
                	return false;
				}
			} else {
				return true;
			}
		}
		updateTree();
    	return true;
	}

	/**
	 * Returns true when the caller must still ask for a password. Example: an "NT" host with no
	 * password and domain "sales" asks the parent; a null answer gives true, a stored one is kept
	 * and gives false.
	 */
	public boolean needPass() throws MachineException {
		if ((type == null) || (type.equals("unknown"))) {
			getMachineType();
		}

		// For "NETWARE" the server alone decides: true only if a "?NWMAP" line arrives, false for
		// a reply without it or on an I/O error.
		if (type.equals("NETWARE")) {
			// look for NWMAP
			try {
    	    	String props = "func=getNetwareMap"	+ "&machine="	+ name 
																+ "&type=" 		+ type
																+ "&username=" 	+ URLEncoder.encode(Util.username)
																+ "&pass=" 		+ URLEncoder.encode(password);

        		String line = "";
        		CGIConn pc = new CGIConn(getApplet(), props);
        		BufferedReader br = pc.URLpost();
				line = "";
				while (line != null) {
					line = line.trim();
					if (line.length() != 0) {
						if (line.startsWith("ERROR:")) {
							password = null;
							br.close();
							throw new MachineException(name, "expand " + line);
						}
						if (line.startsWith("?NWMAP")) {
							br.close();
							return true;
						}
					}
					line = br.readLine();	
				}
				br.close();
				br = null;
				pc = null;
			} catch (IOException e) {
				updateTree();
            	System.out.println("io exception:" + e.toString());
            	return false;
			}
			return false;
		} else if ((type.equals("NT")) && (password == null) && (!domain.equals(""))) {
			// check for domain password
			password = parent.getDomainPass(domain);
			if (password == null) return true;
		}
		// Any held password, even the empty one set by getMachineType, means none is needed.
		if (password != null) return false;
		return true;
	}

	/**
	 * Returns true when a form must be shown first: always for "NETWARE", "UNIX", "FTP" and "NFS",
	 * for an "NT" host in a domain with no stored password, and for a "WIN" host with no password.
	 */
	public boolean needInfo() throws MachineException {
		if ((type == null) || (type.equals("unknown"))) {
			getMachineType();
		}

		if ((type.equals("NETWARE")) || (type.equals("UNIX")) || (type.equals("FTP")) || (type.equals("NFS"))) {
			return true;

		} else if ((type.equals("NT")) && (!domain.equals(""))) {
			// Unlike needPass, this overwrites any password already held with the domain's stored
			// one, even when that is null.
			password = parent.getDomainPass(domain);
			if (password == null) return true;
		}

		if ((type.equals("WIN")) && (password == null)) {
			System.out.println("WIN password is null!");
			return true;
		}
		return false;
	}

	/**
	 * The parameter name hides the field, so this.name is used in exception texts. For "NETWARE",
	 * username is the volume and name its root directory; for "NT", name is the password.
	 */
	public void DataEntry(FileFrame frame, String username, String name, boolean reload)
												throws MachineException {
		
		VMS vms;
		boolean status = false;
		
		if (type.equals("NETWARE")) {
			Directory root;
			boolean toadd = false;
			
			// first test is if we have a new vms entry (otherwise it will be a directory)
        	if (VMSs != null && VMSs.containsKey(username)) {
                vms = (VMS) VMSs.get(username);	
            } else {
				toadd = true;
				vms = new VMS(this, username, password);
			}

			// Root directory names must be unique within a volume.
			if (vms.hasDirectory(name)) {
				throw new MachineException(this.name, 
					"trying to add existing 'root' directory " + name + 
					"to volume " + username);
			}
			// test if we can successfully add directories to this volume, if
			// new volume added
			try {
				// A new volume is expanded before it is registered, so one that cannot be listed
				// is never added. A volume already registered only gets the new root directory.
				if (!toadd || vms.expand(true)) {
                	frame.waitCursor();
                	 // added this machine to parent
                	if (toadd) {
                		parent.addVMS(vms, this);
						VMSs.put(username, vms);
					}
					
					// now add the 'root' directory
                	root = vms.addDirectory(name);
        	        status = false;

	                try {
						// A root that cannot be listed, by returning false or throwing
						// RPException, is removed before the failure is reported, so the volume
						// keeps no unmounted root.
						status = root.expand(true);
    	            } catch (RPException rpe) { 
       	         		status = false;
            	    }
				    // determine if mounted correctly
                	if (!status) {
                    	vms.removeDirectory(name);
                    	throw new MachineException(this.name, 
										"mount netware volume " + username + 
                                                       				" root dir " + name + " failed.");
                	}
				}
        	} catch (VMSException vmse) {
              	// VMS failures are rewrapped so callers see a single MachineException type.
              	throw new MachineException (this.name, vmse.toString());
       		}
			updateTree();
			frame.showFileList();

		} else if (type.equals("NT")) {
			
			password = name;	// name is really password
			
			// expand throws on an "ERROR:" reply, which skips storing the domain password below.
			try { expand(true);
			} catch (MachineException vmse) { throw vmse; }
			// test successful, so add domain pass
			parent.setDomainPass(domain, password);
			
		} else if ((type.equals("UNIX")) || (type.equals("FTP")) || (type.equals("NFS"))) {   
			String mount="";

			// With no second value, username is the mount point; otherwise username is the
			// password and name the mount. Example: ("secret", "/export") sets password to
			// "secret" and mounts "/export".
			if (name == null) {
				mount = username;
			} else {
				password = username;
				mount = name;
			}

			boolean toadd = false;
			// first test is if we have a new vms entry (otherwise it will be a directory)
			if (VMSs != null && VMSs.containsKey(mount)) {
                vms = (VMS) VMSs.get(mount);
       		} else {
				toadd = true;
				vms = new VMS(this, mount, password);
        	}

			// test if we can successfully add directories to this volume, if
			// new volume added
			if (toadd) {
				try {
					// test if we can successfully verify
					if (vms.verify()) {
						 // added this machine to parent
                		parent.addVMS(vms, this);
						VMSs.put(mount, vms);
					} else {
						throw new MachineException(this.name, 
									"mount of UNIX filesystem " + mount + " failed.");
					}
        		} catch (VMSException vmse) {
					parent.updateTree();
              		throw new MachineException (this.name, vmse.toString());
       			}
			}
			parent.updateTree();	
		}
	}

	/**
	 * Only "WIN" and "NT" hosts take shares. A share name already present is kept unchanged; a new
	 * one is registered only if verify returns true, and a false result raises no error.
	 */
	public void AddPCShare(String sharename, String pass) throws MachineException {


		if (!(type.equals("WIN")) && !(type.equals("NT"))) {
			throw new MachineException(name, 
					"Cannot add share - this system is not a PC.");
		} else {

			VMS vms = null;
			boolean toadd = false;

			// first test is if we have a new vms entry (otherwise it will be a directory)
			if (VMSs != null && VMSs.containsKey(sharename)) {
                vms = (VMS) VMSs.get(sharename);
       		} else {
				toadd = true;
				vms = new VMS(this, sharename, pass);
        	}

			// test if we can successfully add directories to this volume, if
			// new volume added
			try {
				if (toadd && vms.verify()) {
                	parent.addVMS(vms, this);
					VMSs.put(sharename, vms);
				}
        	} catch (VMSException vmse) {
              	throw new MachineException (name, vmse.toString());
       		}
            updateTree();

		}
	}


	/**
	 * The tree is redrawn on every exit from the try block, including the early returns and thrown
	 * exceptions, but not when no URL is defined.
	 */
	public void getMachineType() throws MachineException {
		String line = "";
		StringTokenizer tok;
		String rvalue ="";
		String key ="";

		if (Util.utilURL.equals("")) {
       		System.out.println("no URL defined");
      		return;
    	}

		try {
    		
			String enpass = null;
			// With no password, enpass stays null and string concatenation sends the text null as
			// the pass value.
			if (password != null) enpass = URLEncoder.encode(password);

    	    String props = "func=getMachineType" + "&machine=" + name
													+ "&username=" + URLEncoder.encode(Util.username)
													+ "&pass=" + enpass;

        	CGIConn pc = new CGIConn(getApplet(), props);
        	BufferedReader br = pc.URLpost();

        	line = "";
        	while (line != null) {
           		line = line.trim();
           		if (line.length() != 0) {
					if (line.startsWith("ERROR:")) {
                		// A null type makes the next needPass or needInfo query again. A reply
                		// ending in NOTFOUND yields an exception whose text is exactly that word,
                		// so callers can tell it apart.
                		type = null;
						br.close();
						if (line.endsWith("NOTFOUND")) 
							throw new MachineException(name, "NOTFOUND");
                		throw new MachineException(name, "getMachineType "+line);
           			}

           			// A line "?T" sets the type to T; "NT" keeps reading so a later domain line is
           			// taken, every other type stops here.
           			if (line.startsWith("?")) {
                		type = line.substring(1);
						if (type.equals("WIN")) {
							sep = "\\";
							password = "";
							br.close();
							return;
        	   			} else if (type.equals("NT")) {
							sep = "\\";
						} else {
							sep = "/";
							if (type.equals("NETWARE"))
								password = "";
							br.close();
							return;
						}
					}
					// The "?NT" line also reaches this split, but key "?NT" matches nothing.
					// "domain=" leaves rvalue empty, and "domain=a=b" keeps only "a".
					tok = new StringTokenizer(line, "=");
					key = tok.nextToken();
					rvalue = "";
					if (tok.hasMoreTokens()) rvalue = tok.nextToken();
					if (key.equals("domain")) domain = rvalue;
				}
				line = br.readLine();
			}
           	br.close();
			br = null;
			pc = null;
       	} catch (IOException e) {
               	System.out.println("io exception:" + e.toString());
       	} finally {
			updateTree();
		}
	}

	/**
	 * Confirms with an info dialog only after the whole reply is read without an "ERROR:" line;
	 * such a line throws RPException, and an I/O failure only prints its message.
	 */
	public void mapNWuser(FileFrame frame, String nwUser, String nwPass) 
															throws RPException {
		
        if (Util.utilURL.equals("")) {
            System.out.println("file cannot be opened, no URL");
            return;
        }

        try {

            String propsread =  "func=mapNetwareUser&" +
                              "username=" + URLEncoder.encode(Util.username) +
								"&machine="  + name + 
                              "&type="     + type +
								"&nwuser="    + URLEncoder.encode(nwUser) +
								"&nwpass=" 	 + URLEncoder.encode(nwPass);

            CGIConn pc = new CGIConn(getApplet(), propsread);
            String line = "";
            BufferedReader br = pc.URLpost();

            while ( (line = br.readLine()) != null) {
                line = line.trim();
				if (line.startsWith("ERROR:")) {
					br.close();
					throw new RPException(name, "Unable to map Netware user: " + line);
				}
            }

			br.close();
			br = null;
			pc = null;

			getApplet().doInfoDialog(frame, "Netware user correctly mapped. ");
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}


	/**
	 * Opens this host's remote-access page in a new browser window through the applet context;
	 * every path returns null.
	 */
	public String enableRemoteAccess(FileFrame frame, String access) throws RPException {
		URL url;
				
		if (Util.netletURL.equals("")) {
        	System.out.println("no netlet URL defined");
        	return null;
    	}

		try {
			String query = "func=";
			// "remcon" and "pca" map to the same function. The RPException for an unknown kind is
			// thrown inside the try, so the catch below turns it into a printed message and a null
			// return.
			if (access.equals("remcon") || access.equals("pca")) {
				query += "openRemoteControl";
			} else if (access.equals("telnet")) {
				query += "openTelnet";
			} else if (access.equals("xwin")) {
				query += "openXWin";
			} else if (access.equals("ntapps")) {
				query += "openNTApps";
			} else {
				throw new RPException(name, "Incorrect access type in enableRemoteAccess");
			}

    		query += "&machine=" 	+ name 
					+ "&username=" 	+ URLEncoder.encode(Util.username)
					+ "&apid=" + Long.toString(new Date().getTime() / 1000 + System.currentTimeMillis());
			
			url = new URL(Util.netletURL + "?" + query);
			getApplet().getAppletContext().showDocument(url, "_blank");

		} catch (Exception e) {
      		System.out.println("Unable to start netlet access:" + e.getMessage());
			return null;
		}
		return null;
	}

	public void clearTree(Object obj) {
		parent.clearTree(obj);
	}

	public void updateTree() {
		parent.updateTree();
	}

	/**
	 * Removes the entry from VMSs only, by the VMS's own name; the parent's tree is left as it is.
	 */
	public void removeVMS(VMS vms) {
		VMSs.remove(vms.getName());
	}
}
