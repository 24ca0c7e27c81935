/*
 * Dialog that asks the user to confirm opening one RPFile and shows the file's full path. OK, or
 * Enter on OK, calls enter, which disables OK, sets the wait cursor and starts a worker that calls
 * target.openUp. Cancel stops a live worker and leaves the dialog open, or closes the dialog when
 * no worker is running. closeDialog hides the window and tells the owner, and the worker reaches
 * it through run.
 */
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

class OpenFileDialog extends Frame implements Runnable {

    private static final String sccsID = "@(#)OpenFileDialog.java\t2.2 98/10/26 Example Corp.";


    FileFrame owner;

    // controls

    Label fnameLabel;

    Button ok;

    Button cancel;


    /**
     * File to open; its path fills the heading, and run passes the owner to its openUp.
     */
    RPFile target;


    /**
     * Current worker, or null after Cancel or closeDialog stops it.
     */
    Thread thread;


    OpenFileDialog(FileFrame owner, RPFile target) {

      super();

      setTitle("Open a File");

      this.target = target;

      this.owner = owner;

      makeLayout();

      display();

   }



    /**
     * Places the dialog 100 pixels right of and 20 pixels below the owner's top-left corner; pack
     * sets the size after the resize.
     */
    public void display() {

      resize(200, 150);

      Rectangle bnds = owner.bounds();

      move(bnds.x+100, bnds.y+20);

      pack();

      show();

   }



    public boolean handleEvent(Event evt) {

      switch (evt.id) {

        case Event.ACTION_EVENT:

            if (evt.target == ok) {

               enter();

               return true;

            } else if (evt.target == cancel) {

               owner.defaultCursor();

               // Aborting an open re-enables OK and keeps the dialog up for another try.
               if (thread != null && thread.isAlive()) {

                  thread.stop();

                  thread = null;

                  ok.enable();

                  ok.requestFocus();

              } else {

                  closeDialog();

              }

              return true;

           }

           break;

         case Event.GOT_FOCUS:

            // With no text field, focus reaching the frame goes to OK.
            if (evt.target == this) {

               ok.requestFocus();

           }

           return true;

      }

      return super.handleEvent(evt);

    }



   public boolean keyDown(Event evt, int key) {

      if (key == Event.ENTER) {

         if (evt.target == ok) {

            enter();

            return true;

         } else if (evt.target == cancel) {

            owner.defaultCursor();

            if (thread != null && thread.isAlive()) {

              thread.stop();

              thread = null;

              ok.enable();

              ok.requestFocus();

            } else {

              closeDialog();

            }

            return true;

         }

      }

      // Tab toggles between OK and Cancel; from any other component it goes to OK.
      if (key == Event.TAB) {

         if (evt.target == ok) {

            cancel.requestFocus();

         }  else {

            ok.requestFocus();

         }

         return true;

      }

      return false;

   }



    /**
     * There is no input to check here, so OK always starts a worker.
     */
    protected void enter() {

      ok.disable();

      owner.waitCursor();

      thread = new Thread(this, "openfiledialog");

      thread.start();

   }



    public void run() {

      // The finally block restores the cursor and closes the dialog even when openUp throws an
      // unchecked exception. A worker stopped by Cancel leaves the dialog open with OK enabled.
      boolean stopped = false;

      try {

               target.openUp(owner);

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
      * Stops a live worker other than the calling one, hides the window, and notifies the owner;
      * every close path goes through here.
      */
     protected void closeDialog(){

      // Skipping the current thread lets run call this without stopping itself before the hide and
      // the owner notice.
      if (thread != null && thread.isAlive() && thread != Thread.currentThread()) {

         thread.stop();

         thread = null;

      }

      hide();

      owner.closefiledialog();

   }



    private void makeLayout() {

      setLayout(new GridBagLayout());

      addNotify();

      int y = 0;

      // getNameWithPath needs the target's parent to be a VMS or a Directory.
      fnameLabel = new Label("Open file "+target.getNameWithPath());

      Util.constrain(this, fnameLabel, 0, y, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST,0,1);

      y++;



      ok = new Button("OK");

      cancel = new Button("Cancel");

      Panel buttons =  new Panel();

      buttons.setLayout(new FlowLayout(FlowLayout.CENTER));

      buttons.add(ok);

      buttons.add(cancel);


      Util.constrain(this, buttons, 0,GridBagConstraints.RELATIVE, 2,1,GridBagConstraints.BOTH,GridBagConstraints.CENTER,1,1);

      ok.requestFocus();

   }
}
