// Stand-in for the browser's JavaScript bridge, which a browser's Java plug-in hands to an
// applet. There is no browser here: the window has no page and no script engine, so each script
// the applet gives it is printed instead of run.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object eval(String script) {
        System.out.println("JavaScript: " + script);
        return null;
    }
}
