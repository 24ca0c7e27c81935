/*
 * Dialog that asks for a folder name and creates it under a chosen VMS or Directory on a
 * background worker. OK, or Enter on OK, calls enter, which checks the name, disables OK, sets the
 * wait cursor and starts a thread running run. Cancel stops a live worker and keeps the dialog
 * open, or hides the dialog when no worker is running. When a VMS create returns false, the worker
 * sleeps until interruptMe stops it and repeats the create on the calling thread. The worker,
 * interruptMe and the event handlers share thread, vms and didCreate.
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
import java.awt.TextField;

class NewFolderDialog extends Frame implements Runnable {

    private static final String sccsID = "@(#)NewFolderDialog.java\t2.4 99/03/06 Example Corp.";


    /**
     * Supplies the position, cursor changes and warning messages for this dialog.
     */
    FileFrame owner;


    // controls

    TextField newdir;

    Button ok;

    Button cancel;


    /**
     * Folder to create in; only a VMS or a Directory leads to a create, and any other value gets a
     * warning.
     */
    Expandable target;

    /**
     * At most one of tgtVMS and tgtDir is set, and makeLayout reads its name for the heading.
     */
    VMS tgtVMS;

    Directory tgtDir;

    /**
     * Current worker; Cancel stops it and sets this to null, so a later OK starts a new one.
     */
    Thread thread;

    boolean showing;

    /**
     * Loop condition of run: the worker repeats while this stays false.
     */
    boolean didCreate = false;

    /**
     * The VMS of this dialog's latest run, which interruptMe uses.
     */
    VMS vms;


    NewFolderDialog(FileFrame owner, Expandable target) {

      super();

      setTitle("Create a New Folder");

      this.target = target;

      this.owner = owner;

      if (target instanceof VMS) {

         tgtVMS = (VMS)target;

      } else if (target instanceof Directory) {

         tgtDir = (Directory)target;

      }

      makeLayout();

      display();

   }



    public synchronized void display() {

      resize(200, 150);

      Rectangle bnds = owner.bounds();

      move(bnds.x+100, bnds.y+20);

      // pack runs after resize, so the final size comes from the components' preferred sizes.
      pack();

      showing = true;

      show();

   }


   public void unShow() {

      showing = false;

      hide();

   }



    public boolean handleEvent(Event evt) {

      switch (evt.id) {

        case Event.ACTION_EVENT:

            if (evt.target == ok) {

               enter();

               return true;

            } else if (evt.target == cancel) {

              owner.defaultCursor();

               // A running create is aborted, but the dialog stays open with OK re-enabled so the
               // user can edit the name and retry.
               if (thread != null && thread.isAlive()) {

                  thread.stop();

                  thread = null;

                  ok.enable();

                  newdir.requestFocus();

              } else {

                 unShow();

              }

              return true;

           }

           break;

         case Event.GOT_FOCUS:

            // Focus reaching the frame itself is passed on to the name field, and every focus
            // event is reported as handled.
            if (evt.target == this) {

              newdir.requestFocus();

           }

           return true;

      }

      return super.handleEvent(evt);

    }



   public boolean keyDown(Event evt, int key) {

      // Enter acts only when focus is on one of the two buttons.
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

               newdir.requestFocus();

            } else {

              unShow();

            }

            return true;

         }

      }

      if (key == Event.TAB) {

         if (evt.target == newdir) {

            ok.requestFocus();

         } else if (evt.target == ok) {

            cancel.requestFocus();

         }  else if (evt.target == cancel) {

            newdir.requestFocus();

         }

         return true;

      }

      return false;

   }



    protected void enter() {

      // An empty name only warns, and no worker is started.
      if (newdir.getText().length() == 0) {

         owner.warning("Enter a name for the new folder.");

         newdir.requestFocus();

         return;

      }

      // Disabling OK keeps the button from starting a second worker while this one runs.
      ok.disable();

      owner.waitCursor();

      thread = new Thread(this, "newfolderdialog");

      thread.start();

   }



    /**
     * Worker body. For a VMS, a false result sleeps in 1-second steps until interruptMe stops it
     * and repeats the create. A Directory gets exactly one attempt, and an RPException ends all tries.
     */
    public void run() {

      do {

         try {

            if (target instanceof VMS) {

               vms = (VMS)target;

               didCreate = vms.createDir(owner, newdir.getText());

               if (!didCreate) {

                  // wait until interruptMe stops this thread and creates the folder itself

                  boolean sleeping = true;

                  while (sleeping) {

                     // Stopping this thread raises ThreadDeath, an Error that neither catch takes,
                     // so run ends through finally; only an interrupt leads on to the retry.
                     try {

                        Thread.sleep(1000);

                     } catch (InterruptedException e) {

                        sleeping = false;

                     } catch (Exception e) {

                        sleeping = false;

                     }

                  }

                  // continue jumps to the while test, and since didCreate is still false the
                  // create is tried again.
                  continue;

               } else {

                 owner.defaultCursor();

                 hide();

                 return;

               }

            } else if (target instanceof Directory) {

               // Set before the call, so a Directory gets one attempt whatever createDir does.
               didCreate = true;

               ((Directory)target).createDir(owner, newdir.getText());

               owner.defaultCursor();

            } else {

               didCreate = true; // nothing to create in

               owner.warning("You must choose a Share/Mount or a Directory.");

               owner.defaultCursor();

               hide();

            }

         } catch (RPException e) {

            didCreate = true; // no more tries

            owner.warning(e.toString());

            owner.defaultCursor();

            // When thread is this worker, this stops it from inside; the finally block still hides
            // the window.
            thread.stop();

         } finally {

            hide();

         }

      } while (!didCreate);

   }



    private void makeLayout() {

      setLayout(new GridBagLayout());

      addNotify();

      int y = 0;

      String nm = "";

      if (tgtVMS != null) {

         nm = tgtVMS.name;

      }

      if (tgtDir != null) {

         nm = tgtDir.name;

      }

      Label lab = new Label("Create a new folder for "+nm);

      Util.constrain(this, lab, 0, y, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST,0,1);

      y++;

      lab = new Label("New Folder Name; ");

      Util.constrain(this, lab, 0, y, 1, 1,GridBagConstraints.BOTH, GridBagConstraints.EAST,0,1);

      newdir = new TextField(40);

      newdir.setEditable(true);

      Util.constrain(this, newdir, 1, y, 1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,1,1);


      ok = new Button("OK");

      cancel = new Button("Cancel");

      Panel buttons =  new Panel();

      buttons.setLayout(new FlowLayout(FlowLayout.CENTER));

      buttons.add(ok);

      buttons.add(cancel);


      Util.constrain(this, buttons, 0,GridBagConstraints.RELATIVE, 2,1,GridBagConstraints.BOTH,GridBagConstraints.CENTER,1,1);

      newdir.requestFocus();

   }



    /**
     * Requires thread and vms to be set, so enter and a VMS pass of run must already
     * have happened. The sleeping worker is stopped first, so the create is repeated on the
     * calling thread alone.
     */
    public void interruptMe() {

      thread.stop();

      try {

         // The repeated result replaces didCreate, and a failure is only shown as a warning.
         didCreate = vms.createDir(owner, newdir.getText());

      } catch (RPException e) {

         owner.warning(e.toString());

      }

      owner.defaultCursor();

      hide();

      thread.stop();

   }



}
