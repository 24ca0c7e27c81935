/*
 * Describes one remote file, with its size and date kept as text, under a parent that is a VMS or
 * a Directory. Applet, machine, path and share lookups are forwarded to the parent. openUp,
 * compressMe and mailFile each build a form query carrying the user, share password, machine,
 * directory and file name. Each posts that query through CGIConn and reads the reply line by line,
 * treating any line that starts with ERROR: as a failure. Results appear as a browser window, an
 * info dialog or an RPException.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

//file related

public class RPFile {

    private static final String sccsID = "@(#)RPFile.java\t2.7 99/03/23 Example Corp.";


      String name;

      String size;

      String fdate;

      /**
       * Must be a VMS or a Directory: every lookup casts any non-VMS parent to Directory, so
       * another type throws ClassCastException.
       */
      Object parent;



      RPFile(Object pa, String nm, String sz, String dt) {

      name = nm;

      size = sz;

      fdate = dt;

      parent = pa;

   }



      rp getApplet() {

      if (parent instanceof VMS) {

         return ((VMS)parent).getApplet();

      } else {

        return ((Directory)parent).getApplet();

      }

   }



      Machine getMachine() {

      if (parent instanceof VMS) {

         return ((VMS)parent).getMachine();

      } else {

        return ((Directory)parent).getMachine();

      }

   }



      String pathName() {

      if (parent instanceof VMS) {

         return ((VMS)parent).pathName();

      } else {

        return ((Directory)parent).pathName();

      }

   }



      /**
       * Gives the share whose name and password go into each query.
       */
      VMS getVMS() {

      if (parent instanceof VMS) {

         return ((VMS)parent).getVMS();

      } else {

        return ((Directory)parent).getVMS();

      }

   }



      /**
       * Works in two steps. First an openFile request returns, on its first reply line, the name
       * of the server's local copy. Then a viewFile URL is built from that name, and the applet
       * context opens it in a new window.
       */
      public synchronized void openUp(FileFrame owner) {

     if(Util.utilURL.equals("")) {

       System.out.println("file cannot be opened, no URL");

       return;

    }

    try{

         Machine mc = getMachine();

         VMS shr = getVMS();

         // Text fields are URL-encoded and joined as name=value pairs with &; the machine name and
         // type are sent as they are.
         String script = "func=openFile&username="+URLEncoder.encode(Util.username)

                            +"&pass="+URLEncoder.encode(shr.password)

                            +"&machine="+mc.name

                            +"&type="+mc.type

                            +"&dir="+URLEncoder.encode(pathName())

                            +"&VMS="+URLEncoder.encode(shr.name)

                            +"&filename="+URLEncoder.encode(name);

         CGIConn cgi = new CGIConn(getApplet(), script);

         BufferedReader in = cgi.URLpost();

         // Only the first line matters here; trimming removes surrounding whitespace before the
         // ERROR: check and before the line becomes localfile.
         String str = in.readLine().trim();



         //look for the usual error string

         if (str.startsWith("ERROR:")) {

           // Failure is shown as a warning, and the stream is closed before returning.
           getApplet().warning(owner, "expand file: "+str);

           in.close();

           return;

         }

         in.close();

         in = null;

         cgi = null;





         // here we trigger view file

         String loc = Util.utilURL+"?func=viewFile"

               +"&filename="+URLEncoder.encode(name)

               +"&localfile="+URLEncoder.encode(str)

               +"&username="+URLEncoder.encode(Util.username)

               +"&date="+(Long.toString((new Date().getTime())/1000+System.currentTimeMillis()));

         // loc is resolved against the applet's code base, and _blank asks the browser for a new
         // window.
         URL vw = new URL(getApplet().getCodeBase(), loc);

         getApplet().getAppletContext().showDocument(vw, "_blank");



          // done  in here

          return;



    } catch (IOException e) {

      // Read and connection failures are only printed, and the caller sees a normal return.
      System.out.println(e.getMessage());

      return;

    }

   }



     /**
      * Posts a compressFile request and shows the server's full reply in an info dialog.
      */
     synchronized void compressMe(FileFrame owner) {

         if(Util.utilURL.equals("")) {

            System.out.println("file cannot be opened, no URL");

            return ;

         }

        try{

         Machine mc = getMachine();

         VMS shr = getVMS();

         String script = "func=compressFile&username="+URLEncoder.encode(Util.username)

                            +"&pass="+URLEncoder.encode(shr.password)

                            +"&machine="+mc.name

                            +"&type="+mc.type

                            +"&dir="+URLEncoder.encode(pathName())

                            +"&VMS="+URLEncoder.encode(shr.name)

                            +"&filename="+URLEncoder.encode(name);

         CGIConn cgi = new CGIConn(getApplet(), script);

         BufferedReader in = cgi.URLpost();

         String line = "";

         String str = "";

         // The first ERROR: line ends the method with a warning, and lines read before it are
         // dropped.
         while ((line = in.readLine()) != null) {

             line = line.trim();

             //look for the usual error string

             if (line.startsWith("ERROR:")) {

                getApplet().warning(owner, "expand file: "+line );

                in.close();

                return;

             }

             // Each trimmed line gains a newline, so reply lines ' done ' and 'ok' give
             // 'done\nok\n'.
             str += line+"\n";

         }

         in.close();

         in = null;

         cgi = null;



         getApplet().doInfoDialog(owner, str);



         // done  in here

         return;



    } catch (IOException e) {

      System.out.println(e.getMessage());

      return;

    }

   }



    /**
     * An ERROR: reply line or an IOException is thrown as an RPException with "Mail not sent."
     * appended. A missing URL still returns quietly. All text arguments are passed to
     * URLEncoder.encode and must be non-null.
     */
    void mailFile(FileFrame owner, String toname, String ccname,

                    String subj, String replyto, String message) throws RPException {

     if(Util.utilURL.equals("")) {

       System.out.println("file cannot be opened, no URL");

       return;

    }

    try{

         Machine mc = getMachine();

         VMS shr = getVMS();

         // Sends the same fields as openUp plus the mail server, reply-to, recipients, subject and
         // message body.
         String script = "func=mailFile&username="+URLEncoder.encode(Util.username)

                            +"&pass="+URLEncoder.encode(shr.password)

                            +"&machine="+mc.name

                            +"&type="+mc.type

                            +"&dir="+URLEncoder.encode(pathName())

                            +"&VMS="+URLEncoder.encode(shr.name)

                            +"&filename="+URLEncoder.encode(name)

                            +"&mailserver="+URLEncoder.encode(Util.mailserver)

                            +"&replyto="+URLEncoder.encode(replyto)

                            +"&toname="+URLEncoder.encode(toname)

                            +"&ccname="+URLEncoder.encode(ccname)

                            +"&subject="+URLEncoder.encode(subj)

                            +"&msgtext="+URLEncoder.encode(message);



         CGIConn cgi = new CGIConn(getApplet(), script);

         BufferedReader in = cgi.URLpost();

         String line = "";

         String str = "";

         while ((line = in.readLine()) != null) {

             line = line.trim();

             if (line.startsWith("ERROR:")) {

                  in.close();

                  // The file name becomes the exception name, so toString gives, for example,
                  // a.txt: ERROR: bad address, followed by a new line and Mail not sent.
                  throw new RPException(name, line+"\nMail not sent.");

             }

             str += line+"\n";

         }

         in.close();

         in = null;

         cgi = null;



         getApplet().doInfoDialog(owner, str);



         // done  in here

         return;



    } catch (IOException e) {

      System.out.println(e.getMessage());

      throw new RPException(name, e.getMessage()+"\nMail not sent.");

    }

   }



    public String getName() {

      return name;

   }



    /**
     * A VMS parent supplies fullPathName and a Directory supplies longerPathName; the machine's
     * separator joins path and name, so /data, / and a.txt give /data/a.txt.
     */
    public String getNameWithPath() {

      String path; Machine mc;

      if (parent instanceof VMS) {

         path = ((VMS)parent).fullPathName();

         mc = ((VMS)parent).getMachine();

      } else {

         path = ((Directory)parent).longerPathName();

         mc = ((Directory)parent).getMachine();

      }



      return path+mc.sep+name;

   }



    public String getSize() {

      return size;

   }



    public String getFdate() {

      return fdate;

   }



}
