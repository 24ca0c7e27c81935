/*
 * Builds a non-modal warning dialog with an optional text line above a centred OK button, and
 * shows it from the constructor. result() reads WARNING_NONE while the dialog is showing, and
 * WARNING_OK once OK is pressed or the window is closed.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;

class WarningDialog extends Dialog
{
    private static final String sccsID = "@(#)WarningDialog.java	2.2 98/10/26 Example Corp.";

    Button OK;
    Frame owner;

    int result = WARNING_OK;

    static final int WARNING_OK = 0;
    static final int WARNING_NONE = 1;

    WarningDialog(Frame frm, Object what) {
	super(frm, false);		// not modal
	owner = frm;
	setTitle("Warning!");
	setLayout(new GridBagLayout());
	addNotify();
	int y = 0;
	// Anything other than a String leaves row 0 empty; the button row is 1 either way.
	if (what instanceof String) {
	    Util.constrain(this, new Label((String)what), 0, y, 2, 1,
			   GridBagConstraints.BOTH,
			   GridBagConstraints.EAST, 1, 1);
	}
	y++;
	OK = new Button("OK");
	Panel p = new Panel();
	p.setLayout(new FlowLayout(FlowLayout.CENTER));
	p.add(OK);
	Util.constrain(this, p, 0, y++, 2, 1,
		       GridBagConstraints.BOTH,
		       GridBagConstraints.CENTER, 1, 1);
	// pack() in display() then resizes the dialog to its preferred size.
	move(150, 150);
	resize(200, 150);
	display();

    }

    public int result()
    {
	return result;
    }

    synchronized void display() {
	result = WARNING_NONE;
	pack();
	show();
    }

    public boolean handleEvent(Event e) {
	if (e.id == Event.GOT_FOCUS && e.target == this) {
	    OK.requestFocus();
	}
	if (e.id == Event.ACTION_EVENT && e.target == OK ||
	    e.id == Event.WINDOW_DESTROY) {
	    result = WARNING_OK;
	    hide();
	}
	// Events still go to the default handler after the result is set.
	return super.handleEvent(e);
    }
}
