import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.net.URL;
import java.util.Hashtable;

import ob102.tree.TreeItem;

/**
 * A file system browsing window with a File, View, Access and Help menu,
 * the folder tree panel on the left and the file list of the selected
 * directory on the right.
 *<P> 
 * The menus and the buttons above the file list open the various dialogs:
 * OpenFileDialog, CompressFileDialog, MailDialog, SearchDialog,
 * NewFolderDialog, DataDialog, InfoDialog and WarningDialog.
 */

public class FileFrame extends Frame {

    private static final String sccsID =
        "@(#)FileFrame.java	2.16 99/08/03 Acme Software Corp.";

    rp owner;

    Label dirLabel;
    Button open;
    Button compress;
    Button mail;
    List fileList = new List (10, false);

    FolderPanel folderPanel;

    Panel listPanel;

    MenuItem miEndSess, miNewFold, miAddMach, miRemMach, miAddShare, miRemShare,
		miRefresh, miRemCon, miTelnet, miWebApps, miXWin, miNTApps, miPony,
		miIntWeb, miPass, miHelp, miIpUrl, miSupUrl, miPonyUrl, miAbout;

    CompressFileDialog compressfileDialog;
    DataDialog dataDialog;
    InfoDialog infoDialog;
    MailDialog mailDialog;
    NewFolderDialog newfolderDialog;
    OpenFileDialog openfileDialog;
    SearchDialog searchDialog;
    WarningDialog warningDialog;

    Hashtable fileTable;

    boolean gotBigger = false;
    int newSize = 2;

    VMS uploadVMS;

   /**
      * Construct a new FileFrame with its services to use. 
      * @param owner rp
      * @param title String
      * @param mname String
      */
     FileFrame (rp owner, String title, String mname) {

        super (title);

        // The frame is hidden while the panels and menu are built, then packed and shown once
        // complete. pack takes its size from preferredSize.
        hide ();

        this.owner = owner;

        makeLayout();
        makeMenu();

        move (100, 50);
        pack();
        repaint ();

        show ();

    }

   /**
      * Preferred size of the window.
      */
    public Dimension preferredSize() {
        // This fixed 700 by 400 size is what pack uses in the constructor.
        return new Dimension (700, 400);
    }

   /**
      * Open a directory command and fill in the details in the file
      * list panel on the right.
      * @param dirname String
      * @param item Expandable
      */
    void openDir (String dirname, Expandable item) {

        // The list stays hidden until showFileList shows it again and resizes the frame. The table
        // is replaced rather than cleared, so keys from the previous directory never resolve.
        fileList.hide (); 

    // clear the filelist
        fileList.delItems (0, fileList.countItems()-1);

    // clear the file table
        fileTable = new Hashtable();

        if (dirname.length() > 0) {
            dirLabel.setText ("Contents of :'"+dirname+"'");

            return;

        }
        else {
            dirLabel.setText ("Contents of");
        }

    }

   /**
      * Add a RPFile object to the list window.
      * @param raf RPFile
      * <hr>
      */
    void addFile (RPFile raf) {

	int max_len = 60;
	int maxnmlen = 29;

	// Each row is built in a 60-space buffer, then the name, size and date are inserted and the
	// result is cut to 58 characters. The row text is both what the list shows and the key into
	// fileTable.
	StringBuffer buf = new StringBuffer(max_len*2);

        // extend and clear to spaces

        for (int i = 1; i <= max_len; i++) {
            // The buffer starts empty, so every pass appends; after the loop it holds exactly 60
            // spaces.
            if (buf.length() <= i)
                buf.append (" ");
            else
                buf.setCharAt (i, ' ');
        }

        String name = raf.getName ();
	String shortName = name;

	// The name column shrinks as the size string grows, so the size lands at the same place. For a
	// size of "12K" the cutoff is 29 - 3 = 26.
	int cutoffpoint = maxnmlen - raf.getSize().length();

        // A name of cutoff length or longer keeps cutoffpoint-4 characters plus "...". With cutoff
        // 26 that is 22 characters and "...", filling columns 1 to 25 so the size follows at 26.
        // This needs a size string shorter than 26 characters, or substring gets a negative end.
        if (name.length() >= cutoffpoint ) {
            shortName = new StringBuffer(name.substring(0,cutoffpoint-4)).append("...").toString();
        }

        // Each insert shifts the later spaces right, so the size and date offsets count from the
        // buffer as it stands after the earlier inserts.
        buf.insert (1, shortName);
        buf.insert (cutoffpoint, raf.getSize());
        buf.insert (32, raf.getFdate());
        // Cutting to 58 characters can drop the tail of a long date.
        buf.setLength (max_len-2);

        fileList.addItem (buf.toString());

        // Two files whose formatted rows come out identical share one key, and the later put
        // replaces the earlier file.
        fileTable.put (buf.toString(),raf);

    }

   /**
      * handle events and dispatch work to various dialogs
      * @param evt Event
      * @param arg Object
      * @return boolean
      */
    public boolean action (Event evt, Object arg) {

	if (evt.target instanceof MenuItem) {
	    if (arg.equals("End Session")) {

		owner.removeFrame (this);

		System.gc();
		return true;

	    }

	    else if (arg.equals("New Folder...")) {

		Expandable item = folderPanel.getSelectedTreeItem();

		if (item == null ) {
		    warning("Nothing selected on the file tree.");
		    System.gc();
		    return true;
		}

		// Only a Directory or a VMS can hold a new folder; machines and other items are turned
		// away.
		if ( !(item instanceof Directory) && !(item instanceof VMS)) {
		    warning("Please select a share/mount point or directory on the tree as the location for adding a new folder.");
		    System.gc();
		    return true;
		}

		waitCursor();

		newfolderdialog(item);

		System.gc();
		return true;

	    }

	    else if (arg.equals("Add System...")) {

		folderPanel.addMachine();

		defaultCursor();

		System.gc();

		resizeFrame();

		System.gc();

		return true;

	    }

	    else if (arg.equals("Remove System")) {

		waitCursor();

		folderPanel.remMachine();

		defaultCursor();

		resizeFrame();

		System.gc ();

		return true;

	    }

	    else if (arg.equals("Add Share...")) {

		Expandable item = folderPanel.getSelectedTreeItem();

		// A null selection also fails this instanceof test and gets the same warning.
		if (!(item instanceof Machine)) {
		    warning("Please select a machine on the tree as the location for adding a new share/mount.");
		    System.gc();
		    return true;
		}

		String etype = ((Machine)item).getType();

		// A NullPointerException from a null machine type or from either add call is shown as a
		// warning that the system cannot be reached, rather than being thrown further.
		try {
		    if (etype.equals("WIN") || etype.equals("NT"))
			folderPanel.addPCShare();
		    else 
			folderPanel.addShare(null, item);
		} catch (NullPointerException npe) {
                    warning("You cannot access this system using NetFile.");
		}

		System.gc();
		return true;

	    }

	    else if (arg.equals("Remove Share")) {

		waitCursor();

		folderPanel.remShare();

		defaultCursor();

		System.gc();
		return true;

	    }

	    else if (arg.equals("Remote Control")) {

		doAccess ("remcon");

		System.gc();
		return true;
	    }

	    else if (arg.equals("Telnet...")) {

		doAccess ("telnet");

		System.gc();
		return true;

	    }

	     else if (arg.equals("X-Windows...")) {

		doAccess ("xwin");

		System.gc();
		return true;

	    }

             else if (arg.equals("NTApps...")) {

                doAccess ("ntapps");

		System.gc();
                return true;

             }

              else if (arg.equals("Refresh"))  {

		expandFolder ();

		System.gc();
                return true;
		}

             else if (arg.equals("Help Topics")) {

                        doHelpWin ();

			System.gc();
                        return true;

             } else if (arg.equals("About "+Util.appName)) {

                        doInfoDialog (Util.appName+" version "+Util.prodRelease+
				"\n\nCopyright "+Util.prodReleaseDate+
				" "+Util.companyName);
			System.gc();
                        return true;

	    } else if (arg.equals("PrintTree")) {

		// for debugging

		folderPanel.printTree();

		System.gc();
		return true;

	    } else if (arg.equals("InitOptions")) {

		// for debugging

		System.out.println("Menu Options: ");
		if (miTelnet.isEnabled())
			System.out.println("Telnet enabled.");
		else
			System.out.println("Telnet disabled.");
		if (miXWin.isEnabled())
			System.out.println("XWin enabled.");
		else
			System.out.println("XWin disabled.");
		if (miNTApps.isEnabled())
			System.out.println("NTApps enabled.");
		else
			System.out.println("NTApps disabled.");
		System.out.println("remote control: "+owner.remcon);
		System.out.println("NTApps: "+owner.ntapps);
		System.out.println("xwin: "+owner.xwin);
		System.out.println("Hostlist: "+Util.getHostList());
		System.out.println("Mailserver: "+Util.mailserver);
		System.out.println("Replyto: "+Util.replyto);

		System.gc();
		return true;

	    } else if (arg.equals("BrowserPrefs")) {

		// for debugging

		owner.getBrowserPrefs(this);

		System.gc();
		return true;

	    } else if (arg.equals("GetApplets")) {

		// for debugging

		owner.getAllApplets(this);

		System.gc();
		return true;

	    } else if (arg.equals("PanelMachine")) {

		// for debugging

		String machine = folderPanel.getMachine();

		System.out.println("FolderPanel machine: "+machine);

		System.gc();
		return true;

	    } else if (arg.equals("MachineList")) {

		// for debugging

		System.out.println("HostList: "+Util.getHostList());

		System.gc();

		return true;

	    }

	}

	if (evt.target == fileList) {

            // For a List, the action argument is the text of the double-clicked row, which is the
            // key addFile stored.
            RPFile raf = (RPFile)fileTable.get(arg);

	    if (raf.name.length() == 0)
		System.out.println("no entry in fileTable for "+arg);
	    else {
		openfiledialog(raf);
		System.gc();
		return true;
	    }
	}

	if (evt.target instanceof Button) {

	    if (arg.equals("Open/Download")) {

	
		String filekey = fileList.getSelectedItem();

		if (filekey == null) {
		    warning("No file selected.");
		    System.gc();
		    return true;
		}

		RPFile raf = (RPFile)fileTable.get(filekey);

		if (raf == null) {
		    warning("No file selected.");
		    System.gc();
		    return true;
		}

		openfiledialog (raf);

		System.gc();
		return true;

	    } else if (arg.equals("Compress")) {


		String filekey = fileList.getSelectedItem();

		if (filekey == null) {
		    System.out.println("Nothing selected yet");
                    warning("No file selected.");
		    System.gc();
		    return true;
		}

                RPFile raf = (RPFile)fileTable.get(filekey);

		// Returning false here passes the event on as unhandled, unlike the other warning paths,
		// which return true.
		if (raf.name.length() == 0) {
		    System.out.println("no entry in fileTable for "+raf.name);
	            warning("No entry in fileTable for "+filekey);
		    System.gc();
		    return false;
		}

		compressfiledialog (raf);

		System.gc();
		return true;

	    } else if (arg.equals("Mail")) {

		String filekey = fileList.getSelectedItem();

                if (filekey == null) {
		    System.out.println("Nothing selected yet");
		    warning("No file selected.");
		    System.gc();
		    return true;
		}

                RPFile raf = (RPFile)fileTable.get(filekey);

                if (raf.name.length() == 0) {
                    System.out.println("no entry in fileTable for "+raf.name);
                    warning("No entry in fileTable for "+filekey);
		    System.gc();
                    return false;
                }

		maildialog (raf);

		System.gc();
		return true;

	    }

	}

	System.gc();

        return false;

    }

   /**
      * Remove this frame from the owner when the window is closed.
      */
    public boolean handleEvent(Event evt) {

	// Closing the window detaches the frame from its owner. Every other event goes to the default
	// handler, which passes actions to action().
	if (evt.id == Event.WINDOW_DESTROY) {
	    owner.removeFrame (this);
	    return true;
	}

	return super.handleEvent(evt);

    }

   /**
      * Make a grid bag layout for the two panels layouts.
      * <hr>
      */
    private void makeLayout() {

        Panel buttonPanel = new Panel();

        buttonPanel.setBackground (Color.white);

        buttonPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 5, 5));

        open = new Button ("Open/Download");
        compress = new Button ("Compress");
        mail = new Button ("Mail");

        buttonPanel.add(open);
        buttonPanel.add(compress);
        buttonPanel.add(mail);

        listPanel = new Panel ();
        listPanel.setBackground (Color.white);

        listPanel.setLayout (new GridBagLayout());

        fileList.setBackground (Color.white);
        fileList.setFont (Util.ffont);

        // The heading spacing lines up with the column offsets used in addFile, so change both
        // together.
        Label lpLabel = new Label(" Name                    Size   Date                        ");

        lpLabel.setFont (Util.ffont);

        Util.constrain (listPanel,
                        buttonPanel,
                        0, 0, 1, 1,
                        GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.WEST,
                        1.0, 0.0);

        dirLabel = new Label ("Contents of:");

        Util.constrain (listPanel,
                        dirLabel,
                        0, 1, 1, 1,
                        GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.WEST,
                        1.0, 0.0);

        Util.constrain (listPanel,
                        lpLabel,
                        0, 2, 1, 1,
                        GridBagConstraints.HORIZONTAL,
                        GridBagConstraints.WEST,
                        1.0, 0.0);

        Util.constrain (listPanel,
                        fileList,
                        0, 3, 1, 2,
                        GridBagConstraints.BOTH,
                        GridBagConstraints.WEST,
                        1.0, 1.0);

        setLayout (new GridBagLayout());

        folderPanel = new FolderPanel (this);

        Util.constrain (this,
                        folderPanel,
                        0, 0, 1, 1,
                        GridBagConstraints.BOTH,
                        GridBagConstraints.CENTER,
                        1.0, 1.0);

        // RELATIVE places the list panel after the tree panel in row 0, so folderPanel has to be
        // added first.
        Util.constrain (this,
                        listPanel,
                        GridBagConstraints.RELATIVE, 0, 3, 1,
                        GridBagConstraints.BOTH,
                        GridBagConstraints.WEST,
                        0.0, 1.0);

    }

   /**
      * Make a menubar for the panels.
      * @see #setMenuItems()
      * @see #disableMenuItems()
      * <hr>
      */
    private void makeMenu() {

	MenuBar mb = new MenuBar ();

	setMenuBar(mb);

	Menu filemenu = new Menu ("File");

	// These labels are the strings action() compares against, and renaming an item here without
	// its branch leaves it with no handler. A "-" label shows as a separator.
	miNewFold = filemenu.add (new MenuItem ("New Folder..."));
	filemenu.add (new MenuItem ("-"));

	miAddMach = filemenu.add (new MenuItem ("Add System..."));
	miRemMach = filemenu.add (new MenuItem ("Remove System"));
	filemenu.add (new MenuItem ("-"));

	miAddShare = filemenu.add (new MenuItem ("Add Share..."));
	miRemShare = filemenu.add (new MenuItem ("Remove Share"));
	filemenu.add (new MenuItem ("-"));

	miEndSess = filemenu.add (new MenuItem ("End Session"));
	mb.add (filemenu);

	Menu viewmenu = new Menu ("View");

	miRefresh = viewmenu.add (new MenuItem ("Refresh"));
	mb.add (viewmenu);

	Menu accessmenu = new Menu ("Access");

	miRemCon = accessmenu.add (new MenuItem ("Remote Control"));
	miTelnet = accessmenu.add (new MenuItem ("Telnet..."));
	miXWin = accessmenu.add (new MenuItem ("X-Windows..."));
	miNTApps = accessmenu.add (new MenuItem ("NTApps..."));

	mb.add (accessmenu);

	Menu helpmenu = new Menu ("Help");

	miHelp = helpmenu.add (new MenuItem ("Help Topics"));
	miAbout = helpmenu.add (new MenuItem ("About "+Util.appName));

	mb.add (helpmenu);

	mb.setHelpMenu (helpmenu);

// menu items stay disabled until the owner has its options

	if (!owner.gotOptions)
		disableMenuItems();
	else 
		setMenuItems();

    }

   /**
      * Disable all the menu items.
      * <hr>
      */
    public void disableMenuItems() {

	// End Session is not in this list, so a session can always be ended before the options arrive.
	miAddMach.disable();
	miRemMach.disable();
	miAddShare.disable();
	miRemShare.disable();
	miNewFold.disable();
	miRefresh.disable();
	miRemCon.disable();
	miTelnet.disable();
	miXWin.disable();
	miNTApps.disable();
	miHelp.disable();
	miAbout.disable();

    }

   /**
      * Enable the menu items, and the access menu items according to the owner's options.
      * <hr>
      */
    public void setMenuItems() {

	// The items that disableMenuItems turned off are enabled, and the four Access items follow
	// the options.
	miAddMach.enable();
	miRemMach.enable();
	miAddShare.enable();
	miRemShare.enable();
	miNewFold.enable();
	miRefresh.enable();
	miHelp.enable();
	miAbout.enable();

	if (owner.telnet)
		miTelnet.enable();
	else
		miTelnet.disable();

	if (owner.ntapps)
		miNTApps.enable();
	else
		miNTApps.disable();

	if (owner.xwin)
		miXWin.enable();
	else
		miXWin.disable();

	if (owner.remcon) 
		miRemCon.enable();
	else
		miRemCon.disable();

    }

   /**
      * Print debug status info to the command window.
      * @param status String
      * <hr>
      */
    public void doStatus (String status) {

        System.out.println(status);

    }

   /**
      * Debug status output; does nothing.
      * @param status String
      */
    void doDebugStatus (String status) {
    }

   /**
      * Show a compress dialog for the selected file.
      * @param raf RPFile
      */
    void compressfiledialog (RPFile raf) {

	// At most one compress dialog is open at a time; any earlier one is disposed before the new
	// one is made.
	closecomfiledialog ();

        compressfileDialog = new CompressFileDialog (this, raf);
    }

   /**
      * Close the compress dialog.
      */
    void closecomfiledialog () {

        if (compressfileDialog != null) {
            compressfileDialog.dispose ();
            compressfileDialog = null;
            System.gc ();
        }
    }

   /**
      * Show a general data dialog box.
      * @param title String
      * @param fname String
      * @param uname String
      * @param editable boolean
      * @param multline boolean
      * @param item Expandable
      * @param target TreeItem
      */
    void datadialog (String title, String fname,
		String uname, boolean editable, boolean multline,
		Expandable item, TreeItem target) {

	// The short form passes "" as orig.
	datadialog(title, fname, uname, editable, multline,
		item, target, "");
    }

   /**
      * Show a general data dialog box.
      * @param title String
      * @param fname String
      * @param uname String
      * @param editable boolean
      * @param multline boolean
      * @param item Expandable
      * @param target TreeItem
      * @param orig String
      */
   void datadialog (String title, String fname,
                String uname, boolean editable, boolean multline,
                Expandable item, TreeItem target, String orig) {

        // Any earlier data dialog is disposed first, so only one is open at a time.
        if (dataDialog != null) {
            dataDialog.dispose();
            dataDialog = null;
            System.gc();
        }

        dataDialog = new DataDialog (this, title, fname, uname, editable,
			multline, item, target, orig);

   }

   /**
      * Show a general data dialog box.
      * @param title String
      * @param fname String
      * @param uname String
      * @param editable boolean
      * @param multline boolean
      * @param kname String
      * @param editable2 boolean
      * @param item Expandable
      * @param target TreeItem
      */
    void datadialog (String title, String fname,
                String uname, boolean editable, boolean multline,
		String kname, boolean editable2,
                Expandable item, TreeItem target) {

	// The short form passes "" as orig.
	datadialog(title, fname, uname, editable, multline,
		kname, editable2, item, target, "");

    }

   /**
      * Show a general data dialog box.
      * @param title String
      * @param fname String
      * @param uname String
      * @param editable boolean
      * @param multline boolean
      * @param kname String
      * @param editable2 boolean
      * @param item Expandable
      * @param target TreeItem
      * @param orig String
      */
    void datadialog (String title, String fname,
                String uname, boolean editable, boolean multline,
                String kname, boolean editable2,
                Expandable item, TreeItem target, String orig) {

        if (dataDialog != null) {
            dataDialog.dispose();
            dataDialog = null;
            System.gc();
        }

        dataDialog = new DataDialog (this, title, fname, uname, editable, multline,
                kname, editable2, item, target, orig);

   }

   /**
      * Start a file upload to the selected share/mount point or directory.
      * @param item Expandable
      */
    void uploaddialog (Expandable item) {

        // uploadVMS remembers the last VMS target so doDataEvent("UPLOAD") can start the upload
        // again on it. A Directory target leaves it unchanged.
        try {

            if (item instanceof VMS) {

                uploadVMS = (VMS)item;
                uploadVMS.fileUpload (this);

            } else if (item instanceof Directory) {

                ((Directory) item).fileUpload (this);

            } else {
                warning ("You must select a share/mount point or a directory on the tree.");
            }

        } catch (RPException e) {
            warning (e.toString());
        }
    }

   /**
      * Show a search dialog box that searches through all files from
      * the folder panel.
      * @param item Expandable
      */
    void searchdialog (Expandable item) {

        if (searchDialog != null) {
            searchDialog.dispose();
            searchDialog = null;
            System.gc();
        }

        searchDialog = new SearchDialog (this, item);

    }

   /**
      * Show a mail dialog box based on the currently selected file.
      * @param raf RPFile
      */
    void maildialog (RPFile raf) {

        if (mailDialog != null) {
            mailDialog.dispose();
            mailDialog = null;
            System.gc();
        }

        mailDialog = new MailDialog (this, raf);
    }

   /**
      * Show a new folder dialog box to add a new folder to the tree.
      * @param item Expandable
      */
    void newfolderdialog (Expandable item) {

        if (newfolderDialog != null) {
            newfolderDialog.dispose();
            newfolderDialog = null;
            System.gc();
        }

        newfolderDialog = new NewFolderDialog (this, item);
    }

   /**
      * Show a open file dialog box for opening and downloading
      * a selected file.
      * @param raf RPFile
      */
    void openfiledialog (RPFile raf) { 

	closefiledialog();

        openfileDialog = new OpenFileDialog (this, raf);
    }

   /**
      * Close the open file dialog box.
      */
    void closefiledialog() {

	if (openfileDialog != null) {
	    openfileDialog.dispose();
	    openfileDialog = null;
	    System.gc();
	}

    }

   /**
      * Show a warning dialog box with a string for the message.
      * @param str String
      */
    void warning (String str) {

        // A new warning replaces any warning still on screen rather than stacking a second one.
        if (warningDialog != null) {
            warningDialog.dispose();
            warningDialog = null;
            System.gc();
        }

        warningDialog = new WarningDialog (this, str);

    }

   /**
      * Show a information dialog box with the string for the message.
      * @param str String
      */
    void doInfoDialog (String str) {

	if (infoDialog != null) {
		infoDialog.dispose();
		infoDialog = null;
		System.gc();
	}

	infoDialog = new InfoDialog (this, str);

    }

   /**
      * Turn on the Wait cursor.
      */
    void waitCursor () {

	setCursor (Frame.WAIT_CURSOR);

    }

   /**
      * Turn on the Default cursor.
      */
    void defaultCursor () {

	setCursor (Frame.DEFAULT_CURSOR);

    }

   /**
      * Show the File List on the right panel.
      */
    void showFileList () {

        fileList.show ();

	resizeFrame ();

    }

   /**
      * Resize the frame, alternately growing and shrinking it by a few pixels.
      */
    void resizeFrame () {

        // Each call alternates growing and shrinking by newSize pixels, so two calls bring the
        // frame back: 700x400 becomes 702x402, then 700x400 again. The size change makes the frame
        // lay out again after the tree or list has changed.
        Dimension d = size();

	if (gotBigger)  {
	    resize (d.width-newSize, d.height-newSize);
	    gotBigger = false;
	}
	else {
	    resize (d.width+newSize, d.height+newSize);
	    gotBigger = true;
	}

    }

   /**
      * Get the hood from the owner.
      * @return TheHood
      */
    TheHood getHood () {
	return owner.getHood();
    }

   /**
      * Get the codebase URL for this applet.
      * @return URL
      */
    URL getCodeBase() {

	return owner.getCodeBase ();

    }

   /**
      * Get an Image for the applet.
      * @param url URL
      * @param fname String
      * @return Image
      */
    Image getImage(URL url, String fname) {
 
        return owner.getImage (url, fname);
    }

   /**
     * Clear out the FileFrame folder panel tree root.
     */
   	void clearTreeRoot() {
 
        folderPanel.clearTreeRoot ();

    }

   /**
      * Clear the folder panel tree for the given item.
      * @param item Object
      */
    void clearTree(Object item) {

        folderPanel.clearTree (item);

    }

   /**
      * Add a new machine host to the tree panel.
      * @param mac Machine
      */
    void addMachine (Machine mac) {

        folderPanel.addMachine (mac);

    }

   /**
      * Add a new VMS disk mount to the tree for a machine host in the
      * folder panel.
      * @param vol VMS
      * @param parentTreeItem Object
      */
    void addVMS (VMS vol, Object parentTreeItem) {

        folderPanel.addVMS (vol, parentTreeItem);

    }

   /**
      * Add a new subdirectory of a selected item to the folder panel tree.
      * @param dir Directory
      * @param parentDirItem Object
      */
    void addDirectory (Directory dir, Object parentDirItem) {

        folderPanel.addDirectory (dir, parentDirItem);

    }

   /**
      * Remove a subdirectory item from the folder panel tree.
      * @param dir Directory
      */
    void removeDirectory (Directory dir) {

        folderPanel.removeDirectory (dir);

    }

   /**
      * Change the folder panel display status for a particular item.
      * @param item TreeItem
      */
    void setItemStatus(TreeItem item) {

        folderPanel.setItemStatus (item);

    }

   /**
      * Update the folder panel tree.
      */
    void updateTree () {

        folderPanel.updateTree();

    }

   /**
      * Update the folder panel tree.
      * @param b boolean
      */
    void updateTree (boolean b) {

        folderPanel.updateTree (b);

    }

   /**
      * Get the gotOptions setting from rp.
      * @return boolean
      */
    boolean gotOptions () {

	return owner.gotOptions;

    }

   /**
      * do a remote access through the specified method.
      * @param sess String
      */
    void doAccess (String sess) {

        waitCursor();

        String sessid = null;

        // Every return below puts back the default cursor that was set to wait above.
        Expandable selItem = folderPanel.getSelectedTreeItem ();
        if (selItem == null) {

	    // Only remote control may run without a selected machine.
	    if (!sess.equals("remcon")) {
		warning ("Please select a Machine.");
		defaultCursor();
		return;
	    }

// without a selection, remote control falls back to the last remote machine
	    String lastMach = owner.getLastRemoteName();
	    if (lastMach == null || lastMach.equals("")) {
		warning ("Please select a Machine.");
                defaultCursor();
		return;
	    }

	    // With a remembered name but no Machine object, a temporary Machine named "tmpMachine" is
	    // built so the call below still has a target.
	    Machine lastVictim = owner.getLastRemote();
	    if (lastVictim == null) {
		// create a temporary machine
		selItem = new Machine(getHood(), "tmpMachine");
	    }
	    else
	    	selItem = lastVictim;

	}
        else if ( !(selItem instanceof Machine) ) {
                warning ("Please select a Machine.");
                defaultCursor();
                return;
        }

// remote control uses "pca" when the owner's rempca option is set

	if (sess.equals("remcon")) {
	    // The session name is swapped only after the target machine has been settled, so the
	    // fallback above still checks for "remcon".
	    if (owner.rempca) {
		sess = "pca";
	    }
	}

	Machine victim = (Machine)selItem;

	try {
	    sessid = victim.enableRemoteAccess (this, sess);
	} catch (RPException e) {
	    warning (e.toString());
	}

        // A null id, including after an RPException was warned about above, ends the call with
        // only the cursor reset.
        if (sessid == null) {
		defaultCursor();
            return;
        } else {
	    defaultCursor();
	}

    }

   /**
      * Show the help page in a new browser window, or a warning
      * if that fails.
      */
    void doHelpWin () {

	try {
	    // Util.helpURL is resolved relative to the document base, and "_blank" asks the browser
	    // for a new window. Any failure, including a malformed URL or a missing context, is shown
	    // as a warning.
	    URL helpUrl = new URL (owner.getDocumentBase(), Util.helpURL);
	    owner.getAppletContext().showDocument (helpUrl, "_blank");
	} catch (Exception e) {
	    warning (e.toString());
	}

    }

   /**
      * Expand the selected folder in the folder panel.
      */
    void expandFolder () {

        folderPanel.expandFolder ();

    }

   /**
      * Close all dialogs when this window closed on the screen.
      */
    void closeThis () {

        // All eight dialogs are disposed without the per-dialog collection, then a single
        // collection runs at the end.
        if (searchDialog != null) {
            searchDialog.dispose();
            searchDialog = null;
	}

	if (mailDialog != null) {
	    mailDialog.dispose();
	    mailDialog = null;
	}

	if (newfolderDialog != null) {
	    newfolderDialog.dispose();
	    newfolderDialog = null;
	}

	if (warningDialog != null) {
             warningDialog.dispose();
            warningDialog = null;
        }

	if (dataDialog != null) {
             dataDialog.dispose();
            dataDialog = null;
        }

	if (infoDialog != null) {
             infoDialog.dispose();
            infoDialog = null;
        }

	if (compressfileDialog != null) {
             compressfileDialog.dispose();
            compressfileDialog = null;
        }

	if (openfileDialog != null) {
             openfileDialog.dispose();
            openfileDialog = null;
        }

	System.gc ();

    }

   /**
      * dispatch the entered data from the data dialog to the
      * various tasks for the FileFrame class.
      * @param target String
      */
    public void doDataEvent (String target) {

        // CREATEDIR and SEARCH expect their dialog to be open. Each field is cleared after
        // dispose, so the next request builds a fresh dialog.
        if (target.equals("CREATEDIR")) {
            newfolderDialog.interruptMe();
            newfolderDialog.dispose();
            newfolderDialog = null;
        }

        if (target.equals("SEARCH")) {
            searchDialog.interruptMe();
            searchDialog.dispose();
            searchDialog = null;
        }

        if (target.equals("UPLOAD")) {
            try {
                uploadVMS.fileUpload (this);
            } catch (RPException e) {
                warning (e.toString());
            }
	    defaultCursor();
        }

	System.gc();

    }

}
