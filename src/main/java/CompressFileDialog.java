import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

/**
* Asks for confirmation and compresses a file on a separate thread
*/
class CompressFileDialog extends Frame implements Runnable {
    private static final String    sccsID = "@(#)CompressFileDialog.java\t2.2 98/10/26 Example Corp";

    // dialog components
    Button ok,cancel;
    Label fnameLabel;
    FileFrame owner;
    RPFile target;

    Thread thread;

    CompressFileDialog(FileFrame caller, RPFile file){
	setTitle("Compress a File");
	target = file;
	owner = caller;
	makeLayout();
	display();
    }

    public void display(){
	resize(200,150);
	Rectangle bounds = owner.bounds();
	move(bounds.x + 100, bounds.y + 20);
	pack();
	show();
    }

    public boolean handleEvent(Event e) {

	switch (e.id) {
	    // Mouse click
	    case Event.ACTION_EVENT:
	       	if (e.target == ok) {
		    enter();
		    return true;
		} else if (e.target == cancel) {
		    owner.defaultCursor();
		    // Cancel during a running compression only stops the worker and re-enables OK, so the
		    // dialog stays open. With no running worker, Cancel closes the dialog.
		    if (thread != null && thread.isAlive()){
			thread.stop();
			thread = null;
			ok.enable(); // restore buttons
			ok.requestFocus();
		    } else
	    	        closeDialog();
	    	    return true;
	        }
	    	break;
	    // dialog got focus
	    case Event.GOT_FOCUS:
		// Focus given to the frame itself is passed on to OK, so ENTER and TAB act on a button.
		if (e.target == this) ok.requestFocus();
		return true;
    	}

    	return super.handleEvent(e);
    }

    public boolean keyDown(Event e, int key){
	if (key == Event.ENTER){
	    if (e.target == ok) {
		enter();
		return true;
	    } else if (e.target == cancel) {
		owner.defaultCursor();
		if (thread != null && thread.isAlive()){
		    thread.stop();
		    thread = null;
		    ok.enable();
		    ok.requestFocus();
		}
		else
	    	    closeDialog();
	    	return true;
	    }
	}
	// TAB switches focus from OK to Cancel, and from any other target to OK.
	if (key == Event.TAB) {
	    if (e.target == ok)
		cancel.requestFocus();
	    else
		ok.requestFocus();
	    return true;
	}

    	return false;
    }

    /**
    This is called when OK button is clicked
    We need to grey out the OK button while we work
    Then launch a new thread with run method to do the work
    */
    protected void enter() {
	// OK stays disabled while the worker runs, so a second click cannot start another thread over
	// the one held in thread.
	ok.disable();
	owner.waitCursor();
	thread = new Thread(this,"compressfiledialog");
	thread.start(); // calls run() method
    }

    /**
    The run() method worker for the thread
    */
    public void run() {
	// The finally block restores the cursor and closes the dialog even when compressMe throws.
	// A worker stopped by Cancel leaves the dialog open with OK enabled.
	boolean stopped = false;
	try {
	    target.compressMe(owner);
	    owner.expandFolder();
	    closeDialog();
	} catch (ThreadDeath e) {
	    stopped = true;
	    throw e;
	} finally {
	    owner.defaultCursor();
	    if (!stopped) closeDialog();
	}
    }

    /**
    Used by either CANCEL or thread completion to close the dialog; the worker does not stop itself
    */
    protected void closeDialog(){
	if (thread != null && thread.isAlive() && thread != Thread.currentThread()){
	    thread.stop();
	    thread = null;
	}
	hide();
	owner.closecomfiledialog();
    }

    /**
    Builds the layout of the dialog
    */
    private void makeLayout(){
	int y = 0;
	setLayout(new GridBagLayout());
	addNotify();

        // file name/directory prompt
        fnameLabel = new Label("Compress file " + target.getNameWithPath());
        Util.constrain(this, fnameLabel, 0, y, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 0.0,1.0);
        y++;

	// control buttons
	ok = new Button("OK");
	cancel = new Button("Cancel");
	Panel p = new Panel();
	p.setLayout(new FlowLayout(FlowLayout.CENTER));
	p.add(ok);
	p.add(cancel);
	Util.constrain(this, p, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0,1.0);

	ok.requestFocus();
    }

}
