import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Util {
    private static final String sccsID = "@(#)Util.java	2.9 99/02/02 Example Corp.";

    static String productName = "";
    static String appName = "";
    static String prodRelease = "";
    static String prodReleaseDate = "";
    static String companyName = "";
    static String companyLoc = "";
    static String netletURL = "";
    static String companyURL = "";
    static String supportURL = "";
    static String helpURL = "";
    static Font ffont;
    static String username = "";
    static String password = "";

    // URLs to the CGIs
    static String utilURL = "";
    static String ieURL = "";

    // Host lists; private, so they are read and changed through the methods below
    private static String initHostList = "";
    private static Vector hostlist = new Vector();   // List of current mc names

    static String mailserver = "";
    static String replyto = "";

    static final boolean JDK102 = true;
    static final boolean DEBUG = false;

    /**
     * The container must already use a GridBagLayout, or the cast throws ClassCastException.
     * Constraints are set before the add so the layout sees them.
     */
    static void constrain(Container container, Component component, int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty) {
	GridBagConstraints gbc = new GridBagConstraints();

	gbc.gridx      = gridx;
	gbc.gridy      = gridy;
	gbc.gridwidth  = gridwidth;
	gbc.gridheight = gridheight;
	gbc.fill       = fill;
	gbc.anchor     = anchor;
	gbc.weightx    = weightx;
	gbc.weighty    = weighty;

	((GridBagLayout) container.getLayout()).setConstraints(component, gbc);
	container.add(component);
    }

    // Get the current username
    static String getUsername() {
	return username;
    }

    // Add a host name to the end of the list unless it is already there
    static void addHostName(String name)
    {
	// The scan uses equals, so the list keeps insertion order and holds each name once.
	Enumeration e = hostlist.elements();
	boolean found = false;
	while (e.hasMoreElements()) {
	    String tmp = (String)e.nextElement();
	    if (tmp.equals(name)) {
		found = true;
		break;
	    }
	}

	if (!found) {
	    hostlist.addElement(name);
	}
    }

    // Hang onto the initial host list
    static void addInitHostList(String hostlist) {
	// The value is stored even when null or empty. Only a non-empty value clears the current host
	// list.
	Util.initHostList = hostlist;
	if (Util.initHostList == null || Util.initHostList.equals(""))
	    return;
	if (!Util.hostlist.isEmpty())
	    Util.hostlist.removeAllElements();
    }

    // Add the parsed hosts to the hostlist vector
    static void addHostList(String machlist) {
	if (machlist == null || machlist.equals("")) return;
	
	// This replaces rather than merges the list. Null or empty input returns early and leaves the
	// old list intact, and duplicate names in the input collapse to one.
	hostlist.removeAllElements();
	StringTokenizer st = new StringTokenizer(machlist, "^");
	while (st.hasMoreTokens()) {
	    Util.addHostName(st.nextToken());
	}
    }

    // Get the initial host list
    static String getInitHostList() {
	return initHostList;
    }

    // Get the list of the form word^word^word^
    static String getHostList() {
	// Every name is followed by "^", so ["a", "b"] gives "a^b^". An empty list gives "".
	Enumeration hl = hostlist.elements();
	StringBuffer machlist = new StringBuffer();
	while (hl.hasMoreElements()) {
	    String filer = (String)hl.nextElement();
	    machlist.append(filer + "^");
	}
	return machlist.toString();
    }

    // Remove the target string from the list
    static void removeHostName(String name)
    {
	// removeElement drops the first match, which is the only one because addHostName keeps names
	// unique. Returning at once stops the enumeration after the Vector has changed.
	Enumeration e = hostlist.elements();
	while (e.hasMoreElements()) {
	    String tmp = (String)e.nextElement();
	    if (tmp.equals(name)) {
		hostlist.removeElement(name);
		return;
	    }
	}
    }
}
