/*
 * Lays out an AWT panel with Upload and Search buttons above a tree control whose items each carry
 * an Expandable data object: the neighborhood at the root, then machines, shares (VMS) and
 * directories. Picking a tree item reaches handleEvent, which passes that item's data to
 * expandFolder. expandFolder branches on the data's type and either expands it at once or asks the
 * owning frame for a data dialog to collect missing details. addMachine, addVMS and addDirectory
 * attach new items under the item whose data matches a given object. currentMachine and
 * currentShare record what is being browsed, and the remove methods refuse to delete them.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;
import java.net.URL;
import java.util.StringTokenizer;

import ob102.tree.TreeCtrl;
import ob102.tree.TreeItem;

public class FolderPanel extends Panel {

  private static final String sccsID = "@(#)FolderPanel.java\t2.9 99/02/02 Acme Software";

  /**
   * Frame that supplies dialogs, warnings, cursors, images, the neighborhood object and the file
   * list shown beside the tree.
   */
  FileFrame owner;
  Button upload, search;
  TreeItem selected;
  TreeCtrl tree;
  /**
   * Machine being browsed; set by expandFolder, cleared by clearTreeRoot, and read by remMachine
   * and getMachine.
   */
  Machine currentMachine;
  /**
   * Share being browsed; remShare refuses to remove it.
   */
  VMS currentShare;
  /**
   * Last expanded data object and its tree item, kept so the no-argument expandFolder can repeat
   * that expansion as a refresh.
   */
  Expandable lastExpand;
  TreeItem lastSelected;

  /**
   * owner must be assigned before makeLayout, which loads images and the neighborhood through it.
   */
  FolderPanel(FileFrame who) {
    owner = who;
    selected = null;
    makeLayout();
  }

  /**
   * Upload and Search run the same check: the selection must be a Directory or VMS, else a warning
   * is shown. This method returns true on every path, so every action event is treated as handled.
   */
  public boolean action(Event event, Object what) {
    if (event.target instanceof Button) {
      if (what.equals("Upload")) {
        Expandable selObj = getSelectedTreeItem();
        if (selObj == null) {
          owner.warning("Nothing selected on the file tree.");
          System.gc();
          return true;
        }
        if ((selObj instanceof Directory) || (selObj instanceof VMS)) {
          owner.uploaddialog(selObj);
          System.gc();
          return true;
        } else {
          owner.warning("Please select a share/mount point or directory on the tree as the destination for your file.");
          System.gc();
          return true;
        }
      }
      if (what.equals("Search")) {
        Expandable selObj = getSelectedTreeItem();
        if (selObj == null) {
          owner.warning("Nothing selected on the file tree.");
          System.gc();
          return true;
        }
        if ((selObj instanceof Directory) || (selObj instanceof VMS)) {
          owner.searchdialog(selObj);
          System.gc();
          return true;
        } else {
          owner.warning("Please select a share/mount point or directory on the tree as the starting point for your search.");
          System.gc();
	  return true;
        }
      }
    }
    return true;
  }

  /**
   * Only GETFOLDER and CLOSEFOLDER from the tree are handled, and both run a full expansion. Every
   * other event goes to the superclass.
   */
  public boolean handleEvent(Event event) {
    if (event.target == tree) {
      switch (event.id) {
        // event ids posted by the tree control when an item is picked
        case TreeCtrl.CLOSEFOLDER:
        case TreeCtrl.GETFOLDER:
           TreeItem selObj = (TreeItem) event.arg;
           if (selObj == null) {
             System.out.println("Nothing selected yet");
             return true;
           }
           // The item's data is cast to Expandable, so every item given data (root hood, machines,
           // shares, directories) must implement it, or this throws ClassCastException.
           lastExpand = (Expandable) selObj.getData();
           lastSelected = selObj;
           expandFolder(lastExpand, lastSelected);
           System.gc();
           return true;
      }
    }
    System.gc();
    return super.handleEvent(event);
  }
  
  /**
   * Repeats the last expansion from handleEvent; before any tree pick it only prints a message.
   */
  public void expandFolder() {
    if (lastExpand != null && lastSelected != null) 
      expandFolder(lastExpand, lastSelected);
    else
      System.out.println("No object to refresh");
  }

  public void expandFolder(Expandable expobj, TreeItem treeobj) {
    // Clears the owner's directory view before branching; the VMS and Directory branches then
    // reopen it with their own path. showFileList at the end runs whichever branch was taken.
    owner.openDir("",null);
    owner.waitCursor();
    if (expobj instanceof TheHood) {
      TheHood h = (TheHood) expobj;
      try {
        h.expand(true);
      } catch (RPException e) {
        owner.defaultCursor();
        owner.warning(e.toString());
      }
    } else if (expobj instanceof Machine) {
      Machine m = (Machine) expobj;
      try {
        // A null type, or a NullPointerException from addShare, falls into the catch below as a
        // connection failure.
        if (!m.getType().equals("RC")) {
          addShare(treeobj, expobj);
          // Assigned even when addShare has shown a warning and returned early.
          currentMachine = (Machine) expobj;
        } else {
          owner.defaultCursor();
          owner.warning ("You can access this system only through the options in the Access Menu.");
        }
      } catch (NullPointerException exc) {
        owner.defaultCursor();
        owner.warning ("Unable to connect to system");
      }
    } else if (expobj instanceof VMS) {
      VMS v = (VMS) expobj;
      owner.openDir(v.fullPathName(), v);
      // When the share still needs a password, only the dialog opens; currentMachine and
      // currentShare stay as they were until a later expansion succeeds.
      if (v.needInfo()) {
        getVMSData(treeobj, v, v.getName());
      } else {
        try {
          v.expand(true);
        } catch (VMSException e) {
          owner.warning(e.toString());
        }
        currentMachine = v.getMachine();
	currentShare = v;
      }
    } else if (expobj instanceof Directory) {
      Directory d = (Directory) expobj;
      owner.openDir(d.longerPathName(), d);
      try {
        d.expand(true);
      } catch (RPException e) {
        owner.warning(e.toString());
      }
      currentMachine = d.getMachine();
      currentShare = d.getVMS();
    }
    owner.showFileList();
  }

  /**
   * Image slots 1–5 hold closed folder, open folder, neighborhood, computer and share icons. Items
   * created in this class use 4 for machines, 5 for shares, and 1 and 2 for directories.
   */
  private void makeLayout() {
    Panel butt = new Panel();
    butt.setBackground (Color.white);
    butt.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    upload = new Button("Upload");
    search = new Button("Search");
    butt.add(upload);
    butt.add(search);

    tree = new TreeCtrl("Internetwork Neighborhood", 3, 3, this);
    TreeItem root = tree.getRootItem();
    // Root status is 2 while the host list is loaded. It becomes 1 here only when a host list
    // exists; updateTree(boolean) also sets it to 1.
    root.setStatus(2);
    URL cb = owner.getCodeBase();
    Image im1 = owner.getImage(cb,"closedFolder.gif");
    tree.setImageList(im1,1);
    Image im2 = owner.getImage(cb,"openFolder.gif");
    tree.setImageList(im2,2);
    Image im3 = owner.getImage(cb,"hood.gif");
    tree.setImageList(im3,3);
    Image im4 = owner.getImage(cb,"computer.gif");
    tree.setImageList(im4,4);
    Image im5 = owner.getImage(cb,"share.gif");
    tree.setImageList(im5,5);

    TheHood hood = owner.getHood();
    root.setData(hood);

    String hosts = Util.getInitHostList();
    if (hosts != null) {
      Machine mach = null;
      String node = "";
      // Hosts are separated by "^"; for example, "alpha^beta" gives two machine items. A host that
      // hood.addMachine rejects is skipped, and each accepted one is also recorded with
      // Util.addHostName.
      StringTokenizer st = new StringTokenizer(hosts, "^");
      while (st.hasMoreTokens()) {
        node = st.nextToken();
        if (node == null)
          continue;
        if (node.equals(""))
          continue;
        try {
          mach = hood.addMachine(node);
        } catch (Exception exc) {
          continue; // a host that can't be added gets no tree item
        }
        addMachine(root, mach);
        Util.addHostName(node);
      }
      root.setStatus(1);
    }

    // Row 0 holds the buttons, which stretch only horizontally. The tree starts at row 2, spans 15
    // rows and gets all spare height through weighty 1.0.
    setLayout (new GridBagLayout());
    Util.constrain(this,butt,0,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,1.0,0.0);
    Util.constrain(this,tree,0,2,1,15,GridBagConstraints.BOTH,GridBagConstraints.WEST,1.0,1.0);
    
    tree.requestFocus(); 
  }

  /**
   * Empties the neighborhood item and forgets the current machine and share, so the remove methods
   * no longer block them.
   */
  void clearTreeRoot() {
    TheHood h = owner.getHood();
    clearTree(h);
    currentMachine = null;
    currentShare = null;
  }

  /**
   * Does nothing when no item holds d.
   */
  void clearTree(Object d) {
    TreeItem root = tree.getRootItem();
    TreeItem item = root.findObject(d);
    if (item != null)
      item.removeAll();
  }

  /**
   * With a null target the selected item is used. exp must be a Machine, because it is cast
   * without a check. A machine needing details or a password goes to getMachineData's dialog;
   * otherwise it is expanded at once.
   */
  void addShare(TreeItem target, Expandable exp) {
    System.out.println("starting addShare");
    TreeItem currentInfoItem = target;
    if (target == null)
      currentInfoItem = tree.getSelectedItem();
    Machine m = (Machine) exp;

    try {
      owner.openDir(m.getName(), null);
      owner.waitCursor();
      boolean needpass = m.needPass();
      if (m.needInfo() || needpass) {
        System.out.print("Going to getMachineData");
        getMachineData(currentInfoItem, m, needpass);
      } else {
        try {
          m.expand(true);
        } catch (MachineException e) {
          owner.warning(e.toString());
          return;
        }
      }
    } catch (MachineException e) {
      currentInfoItem.setStatus(2);
      owner.warning(e.toString());
      return;
    }
  }

  /**
   * Opens a "PCSHARE" dialog asking for a share name and password for the selected Machine. A null
   * selection also fails the instanceof test and gets the warning.
   */
  void addPCShare() {
    Expandable selObj = getSelectedTreeItem();
    if (!(selObj instanceof Machine)) {
      owner.warning("Please select a Machine on the tree.");
      return;
    }
    Machine machine = (Machine) selObj;
    TreeItem currentInfoItem = tree.getSelectedItem();
    owner.datadialog(new StringBuffer("Enter share name for ").append(machine.getName()).toString(),
                     "Sharename:", "", true, false, "Password:", true,
                     selObj, currentInfoItem, "PCSHARE");
  }

  void remShare() {
    Expandable selObj = getSelectedTreeItem();
    if (!(selObj instanceof VMS)) {
      owner.warning("Please select a share/mount on the tree to be removed.");
      return;
    }
    VMS vms = (VMS) selObj;
    if (vms == currentShare) {
      owner.warning("You may not remove the share in which you are currently browsing.");
      return;
    }
    
    // Non-null here, because a VMS was found in its data. Children are removed, then the item,
    // then the VMS is detached from its machine.
    TreeItem currentInfoItem = tree.getSelectedItem();
    currentInfoItem.removeAll();
    tree.deleteItem(currentInfoItem);
    vms.getMachine().removeVMS(vms);
  }

  /**
   * Throws NullPointerException before anything is browsed or after clearTreeRoot.
   */
  String getMachine() {
    return currentMachine.toString();
  }

  /**
   * Chooses a dialog from the type string. UNIX, FTP and NFS ask for a password and directory, or
   * only a directory. NETWARE asks for a username mapping ("NWMAP") when needpass is set, else for
   * volume and directory. NT always asks for a password with Util.username prefilled. The type
   * must be non-null.
   */
  void getMachineData(TreeItem currentInfoItem, Machine mach, boolean needpass) {
    System.out.println("Starting getMachineData");
    String type = mach.getType();
    String name = mach.getName();
    // Both "unknown" and the literal text "null" are rejected.
    if (type.equals("unknown") || type.equals("null")) {
      owner.warning("You cannot access this machine through NetFile");
      return;
    }
    if (type.equals("UNIX") || type.equals("FTP") || type.equals("NFS")) {
      if (needpass) {
	owner.datadialog(new StringBuffer("Enter mount information for ").append(name).toString(),
                         "Password:", "", true, true,
                         "Directory:", false,
                         mach, currentInfoItem);
      } else {
        owner.datadialog(new StringBuffer("Enter mount information for ").append(name).toString(),
                         "Directory:", "", true, false,
                         mach, currentInfoItem);
      }
      return;
    }
    if (type.equals("NETWARE")) {
      if (needpass) {
        owner.waitCursor();
	owner.datadialog("Map your username to the Netware username:",
                         "Netware Username:", null, true, false, "Netware Password:", true,
                         mach, currentInfoItem, "NWMAP");
      } else {
	owner.datadialog(new StringBuffer("Enter volume information for ").append(name).toString(),
                         "Volume:", "", true, false, "Directory:", false,
                         mach, currentInfoItem);
      }
      return;
    }
    if (type.equals("NT")) {
      owner.datadialog("Enter your NT password:",
                       "Username:", Util.username, false, false,
                       "Password:", true, mach, currentInfoItem);
      return;
    }
    if (type.equals("RC")) {
      owner.warning ("You can access this system only through the options in the Access Menu.");
      return;
    }
    owner.warning("Unable to determine Machine type");
  }

  /**
   * The "ADDMACH" dialog carries the neighborhood as its data and no tree item.
   */
  void addMachine() {
    TheHood hood = owner.getHood();
    owner.datadialog("Enter the name of the system to be added:",
                     "System name:", "", true, false,
                     hood, null, "ADDMACH");
  }

  /**
   * Always attaches to the root, unlike the overload below, which takes the parent item.
   */
  void addMachine(Machine m) {
    TreeItem item = new TreeItem(m.name, 4, 4);
    item.setData(m);
    TreeItem root = tree.getRootItem();
    root.addItem(item);
  }

  void addMachine(TreeItem root, Machine m) {
    TreeItem item = new TreeItem(m.name, 4, 4);
    item.setData(m);
    root.addItem(item);
  }

  void remMachine() {
    Expandable selObj = getSelectedTreeItem();
    if (!(selObj instanceof Machine)) {
      owner.warning("Please select a System on the tree to be removed.");
      return;
    }
    Machine machine = (Machine) selObj;
    if (machine == currentMachine) {
      owner.warning("You may not remove the system in which you are currently browsing.");
      return;
    }
    
    TreeItem currentInfoItem = tree.getSelectedItem();
    currentInfoItem.removeAll();
    tree.deleteItem(currentInfoItem);
    owner.getHood().removeMachine(machine);
  }

  /**
   * Prefills the share name and asks only for the password.
   */
  void getVMSData(TreeItem currentInfoItem, VMS vms, String vmsname) {
    owner.datadialog("Enter the password for this Share:",
                     "Sharename:", vmsname, false, false,
                     "Password:", true, vms, currentInfoItem);
  }

  void addVMS(VMS vms, Object parent) {
    TreeItem item = new TreeItem(vms.name, 5, 5);
    item.setData(vms);
    TreeItem root = tree.getRootItem();
    // parent must already be the data of some item, or parobj is null and addItem throws.
    TreeItem parobj = root.findObject(parent);
    parobj.addItem(item);
  }

  void addDirectory(Directory d, Object parent) {
    if (d == null)
      return;
    // Created with status 2 and attached through tree.expandItem rather than addItem.
    TreeItem item = new TreeItem(d.name, 1, 2);
    item.setStatus(2);
    item.setData(d);
    TreeItem root = tree.getRootItem();
    TreeItem parobj = root.findObject(parent);
    tree.expandItem(item, parobj);
  }

  void removeDirectory(Directory d) {
    if (d == null)
      return;
    TreeItem item = tree.getRootItem().findObject(d);
    tree.deleteItem(item);
  }

  void printTree() {
    tree.getRootItem().printTree();
  }

  void setItemStatus(TreeItem item) {
    item.setStatus(2);
  }

  /**
   * The argument is ignored; the root is set to status 1 before the repaint.
   */
  public synchronized void updateTree(boolean expand) {
    TreeItem root = tree.getRootItem();
    root.setStatus(1);
    updateTree();
  }

  public synchronized void updateTree() {
    // Ends the wait cursor that expandFolder and addShare turn on.
    owner.defaultCursor();
    tree.update();
  }

  /**
   * Returns null when nothing is selected; otherwise returns the selected item's data cast to
   * Expandable.
   */
  public Expandable getSelectedTreeItem() {
    TreeItem ti = tree.getSelectedItem();
    if (ti == null)
      return null;
    return (Expandable) ti.getData();
  }
}
