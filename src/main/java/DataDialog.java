import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;

import ob102.tree.TreeItem;

/**
* Input dialog that asks for one or two text values.
*
* Most of the functionality is done in the run() method
* which does the work for the OK button of the dialog box.
* Which action is taken depends on "func".
*/
class DataDialog extends Frame  implements Runnable {
    private static final String    sccsID = "@(#)DataDialog.java\t2.9 99/03/06 Example Corp";

    // dialog text fields
    TextField t1,t2;

    // dialog buttons or labels
    Button ok,cancel;
    Label p1,p2;
    Label prompt;

    // Who called us
    Expandable target;
    // the tree item that called us
    TreeItem item;

    // the frame that opened us
    FileFrame owner;

    String t1text = "";
    String t2text = "";
    String func;

    // Is the first text field editable
    boolean p1editable;
    // should we do password dots on the first field string
    boolean p1pass;
    // should we do password dots on the second field string
    boolean p2pass;
    Thread task;

    DataDialog(FileFrame owner, String prompt, String p1str, String p1default,
		boolean p1editable, boolean p1pass, Expandable target, TreeItem item, String func){
	initData(owner,target,item,func,p1editable,p1pass);
	// There is no second field here: makeLayout gets null and false, so t2 and p2 stay null. The
	// rest of the class treats a null p2 as a one-field dialog.
	p2pass = true;
	makeLayout(prompt,p1str,p1default,p1editable,p1pass, null,false);
    }

    DataDialog(FileFrame owner, String prompt, String p1str, String p1default,
		boolean p1editable, boolean p1pass, String p2str, boolean p2pass, Expandable target, TreeItem item, String func){
	initData(owner,target,item,func,p1editable,p1pass);
	this.p2pass = p2pass;
	makeLayout(prompt,p1str,p1default,p1editable,p1pass,p2str,p2pass);
    }

    private void initData(FileFrame o, Expandable t, TreeItem i, String f, boolean p1e, boolean p1p){
	setTitle(Util.productName + " " + Util.appName);
	target = t;
	owner = o;
	item = i;
	func = f;
	p1editable = p1e;
	p1pass = p1p; // should we do password dots
    }

    /**
    Sets the text in the prompt box for this dialog
    */
    public void setPrompt(String s){
	prompt.setText(s);
    }

    public boolean handleEvent(Event e) {
	switch (e.id) {
	    // Mouse click
	    case Event.ACTION_EVENT:
	       	if (doEnterKey(e)) return true;
	    	break;
	    // dialog got focus
	    case Event.GOT_FOCUS:
    		if (e.target == this){
    		    // When the first field is read-only and a second field exists, focus goes to t2,
    		    // the first box the user can type in.
    		    if (p1editable == false && p2 != null)
	    	    	t2.requestFocus();
	    	    else
	    	    	t1.requestFocus();
	    	}
    		return true;
    	}

    	return super.handleEvent(e);
    }

    public boolean keyDown(Event e, int key){
    	if (key == Event.ENTER) {
	    // ENTER is always consumed, but it only acts when focus is on OK or Cancel.
	    doEnterKey(e);
    	    return true;
    	}
	if (key == Event.TAB) {
	    doFocus(e);
    	    return true;
	}
    	return false;
    }

    /**
    If the TAB key is hit, the focus is moved around in various ways from the
    text boxes to the buttons depending on which text boxes are editable.
    */
    protected void doFocus(Event e){
	boolean isShift = false;
	// Shift reverses the cycle t1, t2, OK, Cancel. After Cancel, focus goes to t2 when t1 is
	// read-only and t2 exists, otherwise to t1.
	if ((e.modifiers & Event.SHIFT_MASK) != 0){
	    isShift = true;
	}
	if (e.target == t1){
	    if (isShift)
		cancel.requestFocus();
	    else{
		if (p2 != null)
		    t2.requestFocus();
		else
	    	    ok.requestFocus();
	    }
	    return;
	} else if (p2 != null && e.target == t2){
	    if (isShift){
		if (p1editable)
	    	    t1.requestFocus();
	    	else
		    cancel.requestFocus();
	    }
	    else
		ok.requestFocus();
	    return;
	} else if (e.target == ok){
	    if (isShift){
		if (p2 != null)
		    t2.requestFocus();
		else
	    	    t1.requestFocus();
	    }
	    else
		cancel.requestFocus();
	    return;
	} else if (e.target == cancel) {
	    if (isShift)
		ok.requestFocus();
	    else{
		if (p1editable == false && p2 != null)
	    	    t2.requestFocus();
	    	else
	    	    t1.requestFocus();
	    }
	} else {
	    if (p1editable == false && p2 != null)
	    	t2.requestFocus();
	    else
	    	t1.requestFocus();
	    return;
	}
    }

    /**
    Handles the RETURN key for a text field
    */
    protected boolean doEnterKey(Event e){
	if (e.target == ok) {
	    enter();
	    return true;
	} else if (e.target == cancel) {
	    unShow();
	    owner.defaultCursor();
	    return true;
        }
        return false;
    }

    /**
    Handles the OK button press
    This makes the window go away and calls the run() method to do the work
    */
    protected void enter(){
	// The dialog is hidden before checking the input. On missing data it is shown again with a new
	// prompt and focus on the empty field.
	unShow();
	// Trim leading and trailing spaces
	t1text = t1.getText();
	t1text = t1text.trim();
	if (p2 != null) {
	    t2text = t2.getText();
	    t2text = t2text.trim();
	}

	// Password fields may be left empty, but other fields need at least one non-space character.
	// For example, "  " trims to "" and is rejected.
	if (t1text.length() == 0 && p1pass == false){
	    show();
	    setPrompt("Missing required data");
	    t1.requestFocus();
	    return;
	}

	if (p2 != null && t2text.length() == 0 && p2pass == false){
	    show();
	    setPrompt("Missing required data");
	    t2.requestFocus();
	    return;
	}

	hide();
	owner.waitCursor();
	// The action runs on its own thread so the AWT event thread is not blocked. run() disposes the
	// dialog when it is done.
	task = new Thread(this,"datadialog");
	task.start();
    }

    /**
    This gives a separate thread to work in.
    Called when OK press
    "func" determines which action to take.
    "target" is one of the object which implement the Expandable interface
    that called us.
    */
    public void run() {
	try {
	    // func selects the action. Any unknown func falls through to target.DataEntry with the
	    // last argument set to true.
	    if (func.equals("PCSHARE"))
	    	((Machine)target).AddPCShare(t1text, t2text);
	    else if (func.equals("ADDMACH")){
	    	TheHood hood = (TheHood)target;
	    	String nodeName = t1text;
	    	Machine m = hood.getMachine(nodeName);
	    	// A machine already known under that name is reported and not added again.
	    	if (m != null) {
	    	    owner.defaultCursor();
		    owner.warning("This machine is already connected.");
	    	} else {
		    try {
	   	    	hood.addMachine(nodeName, true);
		    } catch (MachineException e){
	    	   	owner.defaultCursor();
	   	    	owner.warning("Unable to connect to system: " + e.Name);
		    }
		}

    	    } else if (func.equals("SEARCH") || func.equals("CREATEDIR") || func.equals("UPLOAD")){
		// These three actions pass false to DataEntry and let owner.doDataEvent(func) follow up.
		target.DataEntry(owner, t1text, t2text, false);
		owner.doDataEvent(func);
	    }
	    else if (func.equals("NWMAP")) {
		// Tell the machine what's up with this NW user
	    	((Machine)target).mapNWuser(owner, t1text, t2text);
	    	owner.defaultCursor();
	    }
	    else {
	        // With no second field, DataEntry gets null rather than the empty t2text.
	        if (t2 == null)
	    	    target.DataEntry(owner, t1text, null, true);
	        else
	    	    target.DataEntry(owner, t1text, t2text, true);
	    }
	} catch (RPException rpe){
	    // restore the item status
	    if (item != null) owner.setItemStatus(item);
	    owner.defaultCursor();
	    owner.warning(rpe.toString());
	}
	// The dialog serves one entry: it is disposed after the action finishes or after a caught
	// RPException.
	disable();
	dispose();
    }
    
    /**
    Builds and displays the layout of the dialog
    */
    private void makeLayout(String prompt, String p1str, String p1default, boolean p1editable, boolean p1pass,
				String p2str, boolean p2pass){
	int y = 0;
	int cols = 20;
	setLayout(new GridBagLayout());
	addNotify();
	this.prompt = new Label(prompt);
        Util.constrain(this, this.prompt, 0, y++, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 1.0,1.0);

	// prompt 1
	t1 = new TextField(cols);
	t1.setText(p1default);
	t1.setEditable(p1editable);
	if (p1pass) t1.setEchoCharacter('*');
        Util.constrain(this, new Label(p1str), 0, y, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0,0.0);
        Util.constrain(this, t1, 1, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0,1.0);
	y++;

	// prompt 2
	if (p2str != null){
	    p2 = new Label(p2str);
            Util.constrain(this, p2, 0, y, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0,0.0);
	    t2 = new TextField(30);
            Util.constrain(this, t2, 1, y++, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0,1.0);
	    if (p2pass) t2.setEchoCharacter('*');
	    t2.setText("");
	}

	// control buttons
	ok = new Button("OK");
	cancel = new Button("Cancel");
	Panel p = new Panel();
	p.setLayout(new FlowLayout(FlowLayout.CENTER));
	p.add(ok);
	p.add(cancel);
	Util.constrain(this, p, 0, y++, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0,1.0);

	// Select first editable box
	if (p1editable == false && p2 != null)
	    t2.requestFocus();
	else
	    t1.requestFocus();
	display();
    }

    public void display(){
	resize(200,150);
	Rectangle bounds = owner.bounds();
	move(bounds.x + 100, bounds.y + 20);
	// display() clears t2 each time, so a reopened dialog never shows the previous second value,
	// such as a password.
	if (p2 != null) t2.setText("");
	pack();
	show();
    }

    public void unShow(){
	hide();
    }

}
