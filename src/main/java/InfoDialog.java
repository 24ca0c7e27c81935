/*
 * Shows a non-modal info dialog with read-only text and an OK button, displayed as soon as it is
 * constructed. result moves to WARNING_NONE when shown and to WARNING_OK on OK or window close,
 * and result() reports it.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;

class InfoDialog extends Dialog {

  private static final String sccsID = "@(#)InfoDialog.java\t2.2 98/10/26 Acme Software";

  Button OK;
  FileFrame owner;
  TextArea infoText;
  /**
   * WARNING_NONE while the dialog is showing, WARNING_OK after OK or closing the window.
   */
  int result = WARNING_OK;

  static final int WARNING_OK = 0;
  static final int WARNING_NONE = 1;

  InfoDialog(FileFrame who, Object text) {
    super(who, false);
    owner = who;
    setTitle("Info");
    setLayout(new GridBagLayout());
    addNotify();
    int i = 0;

    // Text that is not a String adds no text area, so only the button appears.
    if (text instanceof String) {
      infoText = new TextArea((String) text);
      infoText.setEditable(false);
      infoText.setBackground(Color.white);
      Util.constrain(this, infoText, 0, i, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 1.0, 1.0);
    }
    // The row still advances, so the OK panel always sits in row 1.
    i++;
    OK = new Button("OK");
    Panel panel = new Panel();
    panel.setLayout(new FlowLayout(FlowLayout.CENTER));
    panel.add(OK);
    Util.constrain(this, panel, 0, i++, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0);

    // display's pack() later resizes the window to its preferred size.
    move(150,150);
    resize(200,150);
    OK.requestFocus();
    display();
  }

  public int result() {
    return result;
  }

  synchronized void display() {
    result = WARNING_NONE;
    pack();
    show();
  }

  public boolean handleEvent(Event evt) {
    if (((evt.id == Event.ACTION_EVENT) && (evt.target == OK)) || (evt.id == Event.WINDOW_DESTROY)) {
      result = WARNING_OK;
      hide();
    }
    // The event still goes to the superclass after hiding.
    return super.handleEvent(evt);
  }
}
