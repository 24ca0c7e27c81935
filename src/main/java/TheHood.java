/*
 * Keeps a table of Machine objects keyed by host name and a table of passwords keyed by domain.
 * expand rebuilds the machine table from the caret-separated host list held in Util, and
 * addMachine and removeMachine keep that list in step with the table. Tree and warning calls are
 * passed to the owner object given to the constructor.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

// Holds the machines known to the applet, built from the host list,
// and the passwords entered for domains.
public class TheHood implements Expandable {
    private static final String sccsID = "@(#)TheHood.java	2.8 99/03/23 Example Corp.";

    rp owner;
    Hashtable machines;
    Hashtable domains;		// A list of domains

    TheHood(rp o)
    {
	owner = o;
	domains = new Hashtable();
    }

    public synchronized boolean expand(boolean recurse) throws RPException
    {
	// The table is rebuilt only when recurse is set or none exists yet; otherwise only the tree
	// refresh below runs.
	if (recurse || machines == null)
	{
	    machines = new Hashtable();
	    owner.clearTreeRoot();
	    // Re-create a machine for each name in the host list.
	    String machlist = Util.getHostList();

	    if (machlist != null && !machlist.equals("")) {
		// For "alpha^beta^" the tokens are "alpha" and "beta", and the trailing caret gives no
		// empty token. Re-adding each name leaves the host list unchanged, because addHostName
		// skips names already present.
		StringTokenizer st = new StringTokenizer(machlist, "^");
		while (st.hasMoreTokens()) {
		    String mach = st.nextToken();
		    if (mach != null && !mach.equals("")) {
			try {
			    addMachine(mach, false);
			} catch (RPException e) {
			    // Skip machines that cannot be added
			}
		    }
		}
	    }
	}
	owner.updateTree();
	return true;
    }

    rp getApplet()
    {
	return owner;
    }

    public boolean needInfo()
    {
	return false;
    }

    public void DataEntry(FileFrame owner, String username, String pass,
			  boolean reload)
	throws RPException
    {
	throw new RPException("TheHood", "DataEntry not defined.");
    }

    public void addVMS(VMS v, Object parent)
    {
	owner.addVMS(v, parent);
    }

    public void warning(FileFrame frame, String reason)
    {
	owner.warning(frame, reason);
    }

    public void clearTree(Object parent)
    {
	owner.clearTree(parent);
    }

    public void updateTree()
    {
	owner.updateTree();
    }

    public void addMachine(String name, boolean expand) throws RPException
    {
	Machine mach = new Machine(this, name);

	// With expand set, the machine is contacted before anything is stored, so a failure leaves the
	// table, owner and host list untouched. "NOTFOUND" errors are rethrown as they are, and others
	// are rewrapped with the same name and text.
	if (expand) {
	    try {
		// See if the node connects...
		mach.getMachineType();
	    } catch (MachineException me) {
		if (me.errorText.equals("NOTFOUND")) {
		    throw me;
		}
		else {
		    throw new RPException(me.Name, me.errorText);
		}
	    }
	}

	if (machines == null) {
	    machines = new Hashtable();
	}
	machines.put(name, mach);
	owner.addMachine(mach);
	Util.addHostName(name);
	if (expand) {
	    owner.updateTree(true);
	}
    }

    /**
     * This form only stores the machine: there is no connection check, no owner call and no
     * host-list change.
     */
    public Machine addMachine(String name)
    {
	Machine mach = new Machine(this, name);

	if (machines == null) {
	    machines = new Hashtable();
	}
	machines.put(name, mach);
	return mach;
    }

    public Machine getMachine(String name)
    {
	if (machines == null) {
	    return null;
	}

	if (machines.containsKey(name)) {
	    return (Machine)machines.get(name);
	}
	else {
	    return null;
	}
    }

    public void removeMachine(Machine m) {
	String name = m.getName();
	machines.remove(name);
	Util.removeHostName(name);
    }

    /////////////////////////////////////////////////////////////////
    //  methods for managing domain/password pairs.
    /////////////////////////////////////////////////////////////////
    public String getDomainPass(String domain) {
	if (domains == null) return null;
	if (domains.containsKey(domain)) {
	    return (String) domains.get(domain);
	} else {
	    return null;
	}
    }

    /**
     * The first password stored for a domain wins, and null or empty domains are ignored. A null
     * pass makes Hashtable.put throw NullPointerException.
     */
    public void setDomainPass(String domain, String pass) {
	if (domain == null || domain.equals("")) return;
	if (!domains.containsKey(domain))
	    domains.put(domain, pass);
    }
}
