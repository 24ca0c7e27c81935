/*
 * Checks, without dialogs, how the applet reads the server's line-based replies, keeps the host
 * list and lays out file rows. A /canned context on the shared server answers every request with
 * the text in reply. Each test sets reply and points the static Util.utilURL at cannedURL before
 * the call it checks. A session is started and openDir is called with an empty path before each
 * test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: reading the server's replies, the host list, the file list. */
class RulesTest extends Session {

    /** What the server at cannedURL answers to any request. */
    String reply = "";
    /**
     * Set once the context exists and copied into the static Util.utilURL, which the applet reads
     * for every request.
     */
    String cannedURL;

    @BeforeEach
    void canned() throws Exception {
        server.createContext("/canned", ex -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            // In HttpServer a length of -1 means no response body, which is how an empty reply is
            // sent.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        cannedURL = base + "/canned";
        start();
        frame.openDir("", null);
    }

    /**
     * Builds a machine and asks the canned reply for its type, so the answer sets the type and its
     * fields; a failing answer throws from here.
     */
    Machine machine(String name, String answer) throws Exception {
        Util.utilURL = cannedURL;
        reply = answer;
        Machine m = new Machine(app.getHood(), name);
        m.getMachineType();
        return m;
    }

    @Test
    void optionsReplyParsing() {
        // The asserts show how the reply is read: xwin=on does not turn xwin on, and ntapps stays
        // off because reading stops at the blank line. helpURL keeps only the text before a second
        // '=', and both paths get the server base put in front.
        reply = "telnet=enabled\nxwin=on\nremote_control=rcbox\nnetletURL=/n/let\nhelpURL=/h=x\n\nntapps=enabled\n";
        Util.utilURL = cannedURL;
        rp fresh = new rp();
        fresh.setStub(new Browser(frame.getCodeBase(), new String[0]));
        assertEquals("", fresh.getInitOptions());
        assertTrue(fresh.telnet && fresh.remcon && fresh.gotOptions);
        assertFalse(fresh.xwin || fresh.ntapps);
        assertEquals("rcbox", fresh.getLastRemoteName());
        assertEquals(base + "/n/let", Util.netletURL);
        assertEquals(base + "/h", Util.helpURL);

        // An ERROR line comes back as the result, while a full read returns an empty string.
        reply = "prodname=X\nERROR: no session\n";
        assertEquals("ERROR: no session", fresh.getInitOptions());
    }

    @Test
    void machineTypeReplyParsing() throws Exception {
        // The ?TYPE line sets type and separator: a backslash for NT and WIN, a slash for NETWARE.
        // Only NT keeps the domain, and its password starts null where the others start empty.
        Machine nt = machine("n", "?NT\ndomain=SALES\n");
        assertEquals("NT", nt.getType());
        assertEquals("\\", nt.sep);
        assertEquals("SALES", nt.domain);
        assertNull(nt.getPassword());

        Machine win = machine("w", "?WIN\ndomain=IGNORED\n");
        assertEquals("\\", win.sep);
        assertEquals("", win.getPassword());
        assertEquals("", win.domain);

        Machine nw = machine("v", "?NETWARE\n");
        assertEquals("/", nw.sep);
        assertEquals("", nw.getPassword());

        // NOTFOUND gives a short message naming the machine, while any other error keeps the call
        // name and the server's line in errorText.
        MachineException gone = assertThrows(MachineException.class, () -> machine("g", "ERROR: g NOTFOUND\n"));
        assertEquals("Machine g: NOTFOUND", gone.toString());
        MachineException bad = assertThrows(MachineException.class, () -> machine("b", "ERROR: down\n"));
        assertEquals("getMachineType ERROR: down", bad.errorText);
    }

    @Test
    void needPassAndNeedInfoByTypeAndPassword() throws Exception {
        // An NT machine in a domain needs nothing more once the domain's password is known.
        // Without a domain it still needs a password but no other info.
        Machine nt = machine("n", "?NT\ndomain=SALES\n");
        assertTrue(nt.needPass());
        assertTrue(nt.needInfo());
        app.getHood().setDomainPass("SALES", "pw");
        assertFalse(nt.needPass());
        assertFalse(nt.needInfo());

        Machine lone = machine("l", "?NT\n");
        assertTrue(lone.needPass());
        assertFalse(lone.needInfo());

        // WIN needs nothing until its password is set to null, and Unix needs a password until one
        // is set.
        Machine win = machine("w", "?WIN\n");
        assertFalse(win.needPass() || win.needInfo());
        win.setPassword(null);
        assertTrue(win.needInfo());

        Machine unix = machine("u", "?UNIX\n");
        assertTrue(unix.needPass() && unix.needInfo());
        unix.setPassword("pw");
        assertFalse(unix.needPass());

        // For Netware, needPass asks the server each time: ?NWMAP means mapping is needed, OK
        // means it is not. needInfo stays true either way.
        Machine nw = machine("v", "?NETWARE\n");
        reply = "?NWMAP\n";
        assertTrue(nw.needPass());
        reply = "OK: mapped\n";
        assertFalse(nw.needPass());
        assertTrue(nw.needInfo());
    }

    @Test
    void shareReplyParsing() throws Exception {
        // A ?TYPE line inside a listing changes the machine's type and reading goes on, while an
        // OK line ends it and drops later lines. verify leaves the file table empty even though
        // the reply holds a file line.
        Machine unix = machine("u", "?UNIX\n");
        unix.setPassword("pw");
        VMS vms = new VMS(unix, "/home", "pw");
        reply = "F\ta.txt\t1\td\n?FTP\nF\tb.txt\t2\td\nOK:\nF\tlate.txt\t3\td\n";
        assertTrue(vms.expand(true));
        assertEquals("FTP", unix.getType());
        assertTrue(vms.files.containsKey("a.txt") && vms.files.containsKey("b.txt"));
        assertFalse(vms.files.containsKey("late.txt"));

        reply = "?NFS\nF\tnever\t1\td\n";
        assertTrue(vms.verify());
        assertEquals("NFS", unix.getType());
        assertTrue(vms.files.isEmpty());

        // An ERROR line throws, and on a Unix machine also clears the password, so the share needs
        // info again; the Windows machine keeps its empty password.
        reply = "F\tkept\t1\td\nERROR: denied\n";
        VMSException e = assertThrows(VMSException.class, () -> vms.expand(true));
        assertEquals("VMS /home: expand ERROR: denied", e.toString());
        assertTrue(vms.needInfo());
        assertNull(unix.getPassword());

        Machine win = machine("w", "?WIN\n");
        VMS share = new VMS(win, "c", "pw");
        reply = "ERROR: denied\n";
        assertThrows(VMSException.class, () -> share.expand(true));
        assertEquals("", win.getPassword());
    }

    @Test
    void directoryPathsAndListing() throws Exception {
        // Folder paths are joined with the machine's separator, and the longer form puts machine
        // and share in front with a colon.
        Machine win = machine("w", "?WIN\n");
        VMS share = new VMS(win, "c", "");
        Directory top = new Directory(share, "docs");
        Directory sub = new Directory(top, "old");
        assertEquals("\\docs\\old", sub.pathName());
        assertEquals("w:c\\docs\\old", sub.longerPathName());
        assertSame(share, sub.getVMS());

        // expand(true) always lists, while expand(false) returns false once the folder is listed.
        // After an ERROR, lines read before it stay and later ones are dropped, and expand(false)
        // lists again.
        reply = "F\tf.txt\t12K\t2026-01-02 03:04\n";
        assertTrue(sub.expand(true));
        assertEquals("12K", ((RPFile) sub.files.get("f.txt")).getSize());
        assertFalse(sub.expand(false));

        reply = "F\tseen\t1\td\nERROR: gone\nF\tunseen\t1\td\n";
        RPException e = assertThrows(RPException.class, () -> sub.expand(true));
        assertEquals("expandDir: ERROR: gone", e.toString());
        assertTrue(sub.files.containsKey("seen"));
        assertFalse(sub.files.containsKey("unseen"));
        reply = "F\tfresh\t1\td\n";
        assertTrue(sub.expand(false));
        assertTrue(sub.files.containsKey("fresh"));
    }

    @Test
    void hostList() {
        // Adding drops duplicates, removing an unknown name or adding an empty list changes
        // nothing. A non-empty addInitHostList replaces the initial list and empties the current
        // one.
        Util.addHostList("a^b^a^");
        Util.addHostName("c");
        Util.addHostName("b");
        assertEquals("a^b^c^", Util.getHostList());
        Util.removeHostName("b");
        Util.removeHostName("x");
        assertEquals("a^c^", Util.getHostList());
        Util.addHostList("");
        assertEquals("a^c^", Util.getHostList());
        Util.addInitHostList("");
        assertEquals("a^c^", Util.getHostList());
        Util.addInitHostList("z^");
        assertEquals("", Util.getHostList());
        assertEquals("z^", Util.getInitHostList());
    }

    @Test
    void fileListColumns() throws Exception {
        // The name field runs from column 1, the size starts at 26 and the date at 32, for 58
        // characters in all. A long name is cut to 22 characters plus three dots, and a long date
        // is cut at the row's end. fileTable maps a row's text back to its file.
        VMS share = new VMS(machine("w", "?WIN\n"), "c", "");
        frame.addFile(new RPFile(share, "short.txt", "123", "2026-01-02 03:04"));
        frame.addFile(new RPFile(share, "a-name-that-is-far-too-long-for-it.txt", "12K", "2026-01-02 03:04:05 and more"));
        String[] rows = files();
        assertTrue(rows[0].startsWith(" short.txt "));
        assertEquals(26, rows[0].indexOf("123"));
        assertEquals(32, rows[0].indexOf("2026"));
        assertEquals(58, rows[0].length());
        assertEquals(" a-name-that-is-far-too...12K   2026-01-02 03:04:05 and mo", rows[1]);
        assertSame(share, ((RPFile) frame.fileTable.get(rows[1])).parent);
    }
}
