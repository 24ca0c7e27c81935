// Stand-in for the browser and its Java plug-in, which create the applet from a page's applet tag,
// hand it its parameters and call init() and start(). There is no browser here: a document the
// applet asks to show is printed with the window it would open in, and the program exits once
// the session has ended and its windows have closed.
// Usage: java Browser CODEBASE utilURL=URL user=NAME

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Browser implements AppletStub, AppletContext {

    URL codeBase;
    Hashtable params = new Hashtable();
    Vector applets = new Vector();

    Browser(URL codeBase, String[] params) {
        this.codeBase = codeBase;
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            this.params.put(params[i].substring(0, eq), params[i].substring(eq + 1));
        }
    }

    public static void main(String[] args) throws Exception {
        String[] params = new String[args.length - 1];
        System.arraycopy(args, 1, params, 0, params.length);
        new Browser(new URL(args[0]), params).run(new rp());
        while (showing())
            Thread.sleep(500);
        System.exit(0);
    }

    void run(Applet applet) {
        applets.addElement(applet);
        applet.setStub(this);
        applet.init();
        applet.start();
    }

    static boolean showing() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (windows[i].isVisible())
                return true;
        return false;
    }

    // AppletStub
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        try {
            return new URL(codeBase, "index.html");
        } catch (Exception e) {
            return codeBase;
        }
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return applets.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("Browser opens " + url + " in " + target);
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
