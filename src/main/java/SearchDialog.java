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

/**
 * Dialog that takes a search pattern and runs searchForFile on a worker thread, using the same
 * retry scheme as folder creation.
 */
class SearchDialog extends Frame implements Runnable {

    private static final String sccsID = "@(#)SearchDialog.java\t2.4 99/03/06 Example Corp.";


    FileFrame owner;


    // controls

    TextField t1;

    Button ok;

    Button cancel;


    Expandable target;

    Thread thread;

    boolean showing;

    /**
     * Ends the retry loop in run once true.
     */
    boolean didSearch = false;

    /**
     * The VMS of this dialog's latest run, which interruptMe uses.
     */
    VMS vms;


    SearchDialog(FileFrame owner, Expandable target) {

      super();

      setTitle("Search for File(s)");

      this.target = target;

      this.owner = owner;

      makeLayout();

      display();

   }



    public synchronized void display() {

      resize(200, 150);

      Rectangle bnds = owner.bounds();

      move(bnds.x+100, bnds.y+20);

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

               if (thread != null && thread.isAlive()) {

                  thread.stop();

                  thread = null;

                  ok.enable();

                  t1.requestFocus();

              } else {

                 unShow();

              }

              return true;

           }

           break;

         case Event.GOT_FOCUS:

            if (evt.target == this) {

              t1.requestFocus();

           }

           return true;

      }

      return super.handleEvent(evt);

    }



   /**
    * Enter from any component starts the search, including Enter on Cancel, unless one is running.
    */
   public boolean keyDown(Event evt, int key) {

      if (key == Event.ENTER) {

         enter();

         return true;

      }

      if (key == Event.TAB) {

         if (evt.target == t1) {

            ok.requestFocus();

         } else if (evt.target == ok) {

            cancel.requestFocus();

         }  else if (evt.target == cancel) {

            // TAB on Cancel acts as Cancel, stopping a live worker or hiding the dialog, instead
            // of moving focus back to the field.
            owner.defaultCursor();

            if (thread != null && thread.isAlive()) {

               thread.stop();

               thread = null;

               ok.enable();

               t1.requestFocus();

            } else {

               unShow();

            }

          }

         return true;

      }

      return false;

   }



    protected void enter() {

      // Only an empty pattern is rejected.
      if (t1.getText().length() == 0) {

         owner.warning("Enter a pattern for the file search.");

         t1.requestFocus();

         return;

      }

      // Only one worker can run while OK is disabled, so Enter does nothing then.
      if (!ok.isEnabled()) return;

      ok.disable();

      owner.waitCursor();

      thread = new Thread(this, "searchdialog");

      thread.start();

   }



    /**
     * For a VMS, a false result waits until interruptMe stops it and repeats the search. A Directory gets one
     * attempt, and an RPException ends all tries. The finally block hides the window on every
     * pass.
     */
    public void run() {

      do {

         try {

            if (target instanceof VMS) {

               vms = (VMS)target;

               didSearch = vms.searchForFile(owner, t1.getText());

               if (!didSearch) {

                  // wait until interruptMe stops this thread and searches itself

                  boolean sleeping = true;

                  while (sleeping) {

                     try {

                        Thread.sleep(1000);

                     } catch (InterruptedException e) {

                        sleeping = false;

                     } catch (Exception e) {

                        sleeping = false;

                     }

                  }

                  continue;

               } else {

                  owner.defaultCursor();

                  hide();

                  return;

               }

            } else if (target instanceof Directory) {

               // Set before the call, so the loop ends after one pass even if searchForFile
               // throws.
               didSearch = true;

               ((Directory)target).searchForFile(owner, t1.getText());

               owner.defaultCursor();

            } else {

               didSearch = true; // nothing to search in

               owner.warning("You must choose a Share/Mount or a Directory.");

               owner.defaultCursor();

               hide();

            }

         } catch (RPException e) {

            didSearch = true; // no more tries

            owner.warning(e.toString());

            owner.defaultCursor();

            hide();

            thread.stop();

         } finally {

            hide();

         }

      } while (!didSearch);

   }



    private void makeLayout() {

      setLayout(new GridBagLayout());

      addNotify();

      Label lab = new Label("Enter a pattern to be searched for:");

      Util.constrain(this, lab, 0, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST,1,1);

      t1 = new TextField(30);

      t1.setEditable(true);

      Util.constrain(this, t1, 0, GridBagConstraints.RELATIVE, 2,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,1,1);

      ok = new Button("OK");

      cancel = new Button("Cancel");

      Panel buttons =  new Panel();

      buttons.setLayout(new FlowLayout(FlowLayout.CENTER));

      buttons.add(ok);

      buttons.add(cancel);

      Util.constrain(this, buttons, 0,GridBagConstraints.RELATIVE, 1,1,GridBagConstraints.BOTH,GridBagConstraints.CENTER,1,1);

      t1.requestFocus();

   }



    /**
     * Requires thread and vms to be set by enter and a VMS pass of run. The
     * sleeping worker is stopped first, so the search is repeated on the calling thread alone.
     */
    public void interruptMe() {

      thread.stop();

      try {

         didSearch = vms.searchForFile(owner, t1.getText());

      } catch (RPException e) {

         owner.warning(e.toString());

      }

      owner.defaultCursor();

      hide();

      thread.stop();

   }



}
