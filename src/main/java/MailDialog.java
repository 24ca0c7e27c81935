/*
 * Window that collects addresses, subject and message text for mailing one RPFile. OK checks that
 * To and Reply To are filled, disables itself and starts a thread whose run calls target.mailFile,
 * then hides the window whether or not sending worked. Cancel stops a running send and re-enables
 * OK, or hides the window when nothing is running. Tab and Shift+Tab move focus through a fixed
 * cycle.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;

class MailDialog extends Frame
                   implements Runnable {
	private static final String sccsID = "@(#)MailDialog.java\t2.3 99/01/19 Example Software Ltd";
	FileFrame	owner;
	TextField 	toname, ccname, subject, replyto, filename;
	TextArea	msgtext;
	Button		ok, cancel;
	RPFile		target;
	/**
	 * Background sender started by enter; null after Cancel stops it, dead once run has finished.
	 */
	Thread		thread;
	/**
	 * Set by display and cleared by unShow; the hide in run leaves it set.
	 */
	boolean		showing;

	MailDialog(FileFrame owner_, RPFile target_) {
		setTitle("Mail a File");
		target = target_;
		owner = owner_;
		makeLayout();
		display();
	}

	/**
	 * pack replaces the size from resize with the preferred layout size. The window sits 100
	 * pixels right of and 20 below the owner's corner: an owner at (50, 80) puts it at (150, 100).
	 */
	public void display() {
		resize(200, 150);
		Rectangle r = owner.bounds();
		move(r.x + 100, r.y + 20);
		pack();
		showing = true;
		show();
	}

	public void unShow() {
		showing = false;
		hide();
	}

	public boolean handleEvent(Event e) {
		switch (e.id) {
			case Event.ACTION_EVENT:
				if (e.target == ok) { enter(); return true; }
				if (e.target == cancel) {
					owner.defaultCursor();
					// A running send is killed and the window stays open for another try; only
					// with no send running does Cancel close it.
					if (thread != null && thread.isAlive()) {
						thread.stop();
						thread = null;
						ok.enable();
						toname.requestFocus();
					} else unShow();
					return true;
				}
				break;
			// Focus landing on the window itself is passed to the To field; every focus event is
			// consumed.
			case Event.GOT_FOCUS:
				if (e.target == this)
					toname.requestFocus();
				return true;
		}
		return super.handleEvent(e);
	}

	public boolean keyDown(Event e, int key) {
		if (key == Event.ENTER) {
			if (e.target == ok) {
				enter();
				return true;
			} else if (e.target == cancel) {
				owner.defaultCursor();
				if (thread != null && thread.isAlive()) {
					thread.stop();
					thread = null;
					ok.enable();
					toname.requestFocus();
				} else unShow();
				return true;
			}
		}

		// Cycle: To, Cc, Subject, Reply To, OK, Cancel and back to To, with Shift reversing it;
		// the message area is skipped, and Tab from it goes to OK.
		if (key == Event.TAB) {
			boolean shft = false;
			if ((e.modifiers & Event.SHIFT_MASK) != 0)
				shft = true;

			if (e.target == toname) {
				if (shft)
					cancel.requestFocus();
				else
					ccname.requestFocus();
			} else if (e.target == ccname) {
				if (shft)
					toname.requestFocus();
				else
					subject.requestFocus();
			} else if (e.target == subject) {
				if (shft)
					ccname.requestFocus();
				else
					replyto.requestFocus();
			} else if (e.target == replyto) {
				if (shft)
					subject.requestFocus();
				else
					ok.requestFocus();
			} else if (e.target == msgtext) {
				if (shft)
					replyto.requestFocus();
				else
					ok.requestFocus();
			} else if (e.target == ok) {
				if (shft)
					replyto.requestFocus();
				else
					cancel.requestFocus();
			} else if (e.target == cancel) {
				if (shft)
					ok.requestFocus();
				else
					toname.requestFocus();
			}
			return true;
		}
		// Other keys are not consumed, so typing reaches the fields.
		return false;
	}

	/**
	 * Only To and Reply To are required; Cc, subject and message may be empty.
	 */
	protected void enter() {
		if (toname.getText().length() == 0) {
			owner.warning("Enter mail recipient(s).");
			toname.requestFocus();
			return;
		}
		if (replyto.getText().length() == 0) {
			owner.warning("Enter a valid Reply To address.");
			replyto.requestFocus();
			return;
		}
		ok.disable();
		owner.waitCursor();
		// OK stays disabled until Cancel stops this thread; run does not re-enable it.
		thread = new Thread(this, "maildialog");
		thread.start();
	}

	public void run() {
		try {
			target.mailFile(owner, toname.getText(), ccname.getText(), 
				subject.getText(), replyto.getText(), msgtext.getText());
		} catch (RPException rpe) {
			// mailFile errors appear as a warning, and the window is hidden in either case.
			owner.warning(rpe.toString());
		} finally {
			owner.defaultCursor();
			hide();
		}
	}

	/**
	 * A title row spans both columns, then each input row has a label in column 0 with weight 0.0
	 * and a field in column 1 with weight 1.0, so fields take all extra width.
	 */
	private void makeLayout() {
		setLayout(new GridBagLayout());
		addNotify();
		Label label;
		int y = 0;
		Container c;

		label = new Label("Mail the file " + target.name);
		Util.constrain(this, label, 0, y, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 0.0, 1.0);
		y++;

		label = new Label("To: ");
		Util.constrain(this, label, 0, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0, 1.0);

		toname = new TextField(40);
		toname.setEditable(true);

		Util.constrain(this, toname, 1, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);

		y++;
		label = new Label("Cc: ");
		Util.constrain(this, label, 0, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0, 1.0);

		ccname = new TextField(40);
		ccname.setEditable(true);

		Util.constrain(this, ccname, 1, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);

		y++;
		label = new Label("Subject: ");
		Util.constrain(this, label, 0, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0, 1.0);

		subject = new TextField(40);
		subject.setEditable(true);

		Util.constrain(this, subject, 1, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);

		y++;
		label = new Label("Reply To: ");
		Util.constrain(this, label, 0, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0, 1.0);

		replyto = new TextField(40);
		replyto.setEditable(true);
		// Prefilled from Util.replyto, which enter accepts unless it is empty.
		replyto.setText(Util.replyto);

		Util.constrain(this, replyto, 1, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);

		y++;
		label = new Label("Message Text: ");
		Util.constrain(this, label, 0, y, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 0.0, 1.0);

		msgtext = new TextArea(10, 50);
		subject.setEditable(true);

		// RELATIVE places the text area right after its label in the same row.
		Util.constrain(this, msgtext, GridBagConstraints.RELATIVE, y, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);


		ok = new Button("OK");
		cancel = new Button("Cancel");
		c = new Panel();
		c.setLayout(new FlowLayout(FlowLayout.CENTER));
		c.add(ok);
		c.add(cancel);
		// RELATIVE y puts the button panel on the row after the message area, centred across both
		// columns.
		Util.constrain(this, c, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0);
		toname.requestFocus();
	}
}
