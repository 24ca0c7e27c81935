// Stand-in for the browser's privilege manager, which a browser's Java plug-in hands to an
// applet. The applet here runs as a plain program with every privilege, so there is nothing to
// enable.
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String privilege) {
    }
}
