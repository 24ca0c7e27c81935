import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
* Used to make CGI calls for the client
*/
public class CGIConn	{
    private static final String    sccsID = "@(#)CGIConn.java\t2.8 99/09/21 Example Corp";

    String URLString = "";
    String qString = "";
    rp app;

    CGIConn(rp app, String qs){
	this.app = app;
	this.qString = qs;
	this.URLString = Util.utilURL;
    }

    CGIConn(String qs, String URL){
	this.qString = qs;
	this.URLString = URL;
    }

    /**
     * Posts qString as the request body to URLString and returns a reader on the response, which
     * the caller must read.
     */
    public BufferedReader URLpost() throws IOException {
	try {
	    URL url = new URL(URLString);
	    // Send request
	    URLConnection conn = url.openConnection();
	    conn.setUseCaches(false);
	    conn.setDoOutput(true);
	    conn.setDoInput(true);
	    // We do not support interaction with the user!
	    conn.setAllowUserInteraction(false);

	    // Write the request
	    DataOutputStream printout = new DataOutputStream (conn.getOutputStream ());
	    // writeBytes keeps only the low byte of each char, so the query string must already be
	    // URL-encoded ASCII.
	    printout.writeBytes(qString);
	    printout.close();

	    // Get response
	    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

	    String type = conn.getContentType();

	    // A missing or HTML content type counts as an error or a rejected password. The timeout
	    // watcher is started when there is an applet to start it, and the reader is still returned.
	    if (type == null || type.equalsIgnoreCase("text/html")){
		// this is an error or the password is not correct
		// Let's start the timeout watcher
		if (app != null) app.doTimeOut();
	    }
	    return in;
	} catch (IOException io){
	    System.out.println("CGIConn: io exception:" + io.toString());
	    throw io;
	}
    }
}
