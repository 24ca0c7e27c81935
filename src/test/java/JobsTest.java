/*
 * Drives the applet through its window the way a user would, with every test starting a session
 * against the local Apps Server over a fresh copy of the sample data. Tree, menu and button events
 * are posted on the AWT event thread. Results are read back from tree labels, file list rows, the
 * warning and info dialogs, files under the data folder, and what the applet prints. The tests
 * therefore rest on the hosts, shares and passwords that the sample data holds. Work done off the
 * event thread is awaited by polling for up to ten seconds.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/** Each job of the applet, run from the window the way a user runs it. */
class JobsTest extends Session {

    /**
     * The plain start passes the server's util URL and a user name. The five machines come up in
     * the order the host list holds them, and all four access menu items are enabled.
     */
    @Test
    void startOpensTheWindowWithTheSavedHostsAndTheAccessItems() throws Exception {
        start();
        assertEquals("Example Files (Java)", frame.getTitle());
        assertEquals("winbox ntbox unixbox nwbox rcbox", children());
        assertTrue(frame.miTelnet.isEnabled() && frame.miXWin.isEnabled()
                   && frame.miNTApps.isEnabled() && frame.miRemCon.isEnabled());
    }

    @Test
    void startRefusedWithAnAlertAndNoWindow() throws Exception {
        // A failed start finds no visible frame and so returns null; the reason shows only in the
        // alert line the applet prints. An empty util URL and one on loopback port 1, where
        // nothing answers, give the same alert.
        assertNull(start("utilURL=", "user=alice"));
        assertTrue(printed().contains("alert(\"Incorrect url to Apps Server.\");"));
        assertNull(start("utilURL=http://127.0.0.1:1/cgi-bin/util", "user=alice"));
        assertTrue(printed().contains("alert(\"Incorrect url to Apps Server.\");"));

        // With the options file gone the server has no session options to send, and start stops on
        // that error.
        new File(data, "options.properties").delete();
        assertNull(start("utilURL=" + utilURL, "user=alice"));
        assertTrue(printed().contains("alert(\"ERROR: no session options\");"));

        // A minimal options file gets past that check. The static Util.username is cleared so no
        // name from an earlier start carries over, and with no user parameter start fails on the
        // user name instead.
        Files.writeString(new File(data, "options.properties").toPath(), "prodname=Example\n");
        Util.username = "";
        assertNull(start("utilURL=" + utilURL));
        assertTrue(printed().contains("alert(\"You do not have a valid Username."));
    }

    @Test
    void browseMachinesSharesAndFolders() throws Exception {
        // Opening a machine posts the tree's GETFOLDER event and its shares arrive later, hence
        // the wait. Opening public then brings up a password dialog, answered here with an empty
        // password.
        start();
        open("winbox");
        waitFor(() -> "private public".equals(children("winbox")));
        open("winbox", "public");
        enter(null, "");
        waitForFile("readme.txt");
        assertEquals("Contents of :'winbox:public'", frame.dirLabel.getText());
        // A row is a leading space, the name, the size and a timestamp in fixed columns. The time
        // part is matched by pattern because it changes from run to run.
        assertTrue(files()[0].matches(" readme\\.txt +39   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d *"), files()[0]);
        // Listing a folder also adds its subfolders under the share in the tree, so docs appears
        // without being opened.
        assertEquals("docs", children("winbox", "public"));
        open("winbox", "public", "docs");
        waitForFile("report.txt");
        // The label joins machine and share with a colon and the folder path with a backslash, the
        // separator for this machine type.
        assertEquals("Contents of :'winbox:public\\docs'", frame.dirLabel.getText());

        // A wrong password ends in a warning, and reopening the share gives another try with the
        // right one.
        open("winbox", "private");
        enter(null, "wrong");
        assertTrue(warning().contains("wrong password for private"));
        open("winbox", "private");
        enter(null, "secret");
        waitForFile("secret.txt");

        // Opening the root again reloads the machine list, which still holds all five hosts.
        open();
        waitFor(() -> "winbox ntbox unixbox nwbox rcbox".equals(children()));
    }

    @Test
    void browseAnNtMachineAsksForItsPassword() throws Exception {
        // An NT machine asks for a password before its shares are listed, and the dialog's first
        // field comes filled with the user name given to start.
        start();
        open("ntbox");
        enter(null, "bad");
        assertEquals("Machine ntbox: expand ERROR: wrong password for ntbox", warning());
        open("ntbox");
        DataDialog d = enter(null, "ntpass");
        assertEquals("alice", d.t1.getText());
        waitFor(() -> "users".equals(children("ntbox")));
        // Once the server wants a password for the users share, the first open fails with a
        // warning and no dialog; the next open asks for the password.
        Files.writeString(new File(data, "machines.properties").toPath(), "ntbox.password.users=userspw\n",
                          java.nio.file.StandardOpenOption.APPEND);
        open("ntbox", "users");
        assertEquals("VMS users: expand ERROR: wrong password for users", warning());
        open("ntbox", "users");
        enter(null, "userspw");
        waitForFile("notes.txt");
    }

    @Test
    void browseAnUnknownOrRemoteControlMachineWarns() throws Exception {
        // A machine put into the tree without any entry on the server gives NOTFOUND when opened.
        // rcbox can only be reached through the Access menu.
        start();
        app.getHood().addMachine("ghost", false);
        open("ghost");
        assertEquals("Machine ghost: NOTFOUND", warning());
        open("rcbox");
        assertEquals("You can access this system only through the options in the Access Menu.", warning());
    }

    @Test
    void addSystem() throws Exception {
        start();
        // Add System needs both a folder under machines and a type line in machines.properties
        // before it can connect. A successful add puts the name at the end of the host list.
        Files.createDirectories(new File(data, "machines/newbox/share").toPath());
        Files.writeString(new File(data, "machines.properties").toPath(), "newbox.type=WIN\n",
                          java.nio.file.StandardOpenOption.APPEND);
        menu("Add System...");
        enter("newbox", null);
        waitFor(() -> item("newbox") != null);
        assertTrue(Util.getHostList().endsWith("rcbox^newbox^"));

        // A host already in the tree and a host the server does not know each get a warning. An
        // empty name instead keeps the dialog open with a prompt.
        menu("Add System...");
        enter("winbox", null);
        assertEquals("This machine is already connected.", warning());
        menu("Add System...");
        enter("nosuchbox", null);
        assertEquals("Unable to connect to system: nosuchbox", warning());
        menu("Add System...");
        DataDialog d = enter("", null);
        waitFor(() -> d.isVisible() && d.prompt.getText().equals("Missing required data"));
    }

    @Test
    void removeSystem() throws Exception {
        // Removing rcbox takes it out of both the tree and the saved host list.
        start();
        select("rcbox");
        menu("Remove System");
        assertNull(item("rcbox"));
        assertEquals("winbox^ntbox^unixbox^nwbox^", Util.getHostList());

        // Once winbox has been opened it cannot be removed. Selecting one of its shares gets a
        // different warning, because only machines can be removed.
        open("winbox");
        waitFor(() -> item("winbox", "public") != null);
        select("winbox");
        menu("Remove System");
        assertEquals("You may not remove the system in which you are currently browsing.", warning());
        select("winbox", "public");
        menu("Remove System");
        assertEquals("Please select a System on the tree to be removed.", warning());
    }

    @Test
    void addShareOnPcUnixAndNetwareMachines() throws Exception {
        start();
        // With nothing selected, Add Share has no machine to add to and warns.
        select();
        menu("Add Share...");
        assertEquals("Please select a machine on the tree as the location for adding a new share/mount.", warning());

        open("winbox");
        waitFor(() -> item("winbox", "public") != null);
        // private is removed first so it can be added back, and the first attempt uses a wrong
        // password.
        select("winbox", "private");
        menu("Remove Share");
        select("winbox");
        menu("Add Share...");
        enter("private", "nope");
        assertTrue(warning().contains("wrong password for private"));
        open("winbox", "public");
        enter(null, "");
        waitForFile("readme.txt");
        select("winbox");
        menu("Add Share...");
        enter("private", "secret");
        waitFor(() -> item("winbox", "private") != null);

        // On a Unix machine the dialog's first field takes the password and the second the path to
        // mount, the reverse of the Windows order.
        select("unixbox");
        menu("Add Share...");
        enter("alicepw", "/home/alice");
        waitFor(() -> item("unixbox", "/home/alice") != null);
        open("unixbox", "/home/alice");
        waitForFile("hello.c");

        // On a Netware machine the first Add Share maps the user with name and password and
        // reports it. Later ones take a volume and a folder, which show as two tree levels, and
        // the share is listed once added.
        select("nwbox");
        menu("Add Share...");
        enter("alice", "nwpass");
        assertEquals("Netware user correctly mapped. ", info());
        menu("Add Share...");
        enter("SYS", "public");
        waitFor(() -> item("nwbox", "SYS", "public") != null);
        waitForFile("login.txt");
        // A folder made on disk after mapping can be added the same way.
        Files.createDirectories(new File(data, "machines/nwbox/SYS/etc").toPath());
        menu("Add Share...");
        enter("SYS", "etc");
        waitFor(() -> item("nwbox", "SYS", "etc") != null);
    }

    @Test
    void removeShare() throws Exception {
        // With docs being browsed, its share public cannot be removed, while private, never opened
        // in this test, is removed at once.
        browsePublic();
        open("winbox", "public", "docs");
        select("winbox", "public");
        menu("Remove Share");
        assertEquals("You may not remove the share in which you are currently browsing.", warning());
        select("winbox", "private");
        menu("Remove Share");
        assertNull(item("winbox", "private"));
    }

    @Test
    void newFolder() throws Exception {
        // An empty name is refused before anything is made. The success text differs when the
        // parent is a subfolder rather than the share, and each folder is checked on disk under
        // the share's folder.
        browsePublic();
        select("winbox", "public");
        menu("New Folder...");
        NewFolderDialog d = frame.newfolderDialog;
        press(d.ok);
        assertEquals("Enter a name for the new folder.", warning());
        d.newdir.setText("made");
        press(d.ok);
        assertEquals("Folder has been created", info());
        assertTrue(new File(data, "machines/winbox/public/made").isDirectory());

        select("winbox", "public", "docs");
        menu("New Folder...");
        frame.newfolderDialog.newdir.setText("inner");
        press(frame.newfolderDialog.ok);
        assertEquals("New folder has been created", info());
        assertTrue(new File(data, "machines/winbox/public/docs/inner").isDirectory());
    }

    @Test
    void newFolderAsksForTheSharePasswordFirst() throws Exception {
        // private has not been opened, so New Folder first asks for its password and then creates
        // the folder. After the one-second pause no warning dialog may even exist.
        start();
        open("winbox");
        waitFor(() -> item("winbox", "private") != null);
        select("winbox", "private");
        menu("New Folder...");
        frame.newfolderDialog.newdir.setText("later");
        press(frame.newfolderDialog.ok);
        enter(null, "secret");
        assertEquals("Folder has been created", info());
        assertTrue(new File(data, "machines/winbox/private/later").isDirectory());
        Thread.sleep(1000);
        assertNull(frame.warningDialog);
    }

    @Test
    void search() throws Exception {
        // An empty pattern is refused. Matches are listed one per line as paths relative to the
        // share, with subfolders searched too.
        browsePublic();
        select("winbox", "public");
        press(panel().search);
        SearchDialog d = frame.searchDialog;
        press(d.ok);
        assertEquals("Enter a pattern for the file search.", warning());
        d.t1.setText("*.txt");
        press(d.ok);
        assertEquals("\\docs\\report.txt\n\\readme.txt\n", info());

        // Opening private raises its password dialog, which is disposed unanswered, so the search
        // on private must ask again.
        open("winbox", "private");
        frame.dataDialog.dispose();
        select("winbox", "private");
        press(panel().search);
        frame.searchDialog.t1.setText("s*");
        press(frame.searchDialog.ok);
        waitFor(() -> frame.dataDialog != null && frame.dataDialog.isVisible());
        // The search runs on a worker thread. A key press of code 10 (Enter) posted to the pattern
        // field while the password dialog is up must not start a second worker.
        SearchDialog s = frame.searchDialog;
        Thread worker = s.thread;
        ui(() -> s.postEvent(new java.awt.Event(s.t1, 0, java.awt.Event.KEY_PRESS, 0, 0, 10, 0)));
        assertSame(worker, s.thread);
        enter(null, "secret");
        assertEquals("\\secret.txt\n", info());
        // By the end of the pause neither the earlier warning nor the info dialog is shown.
        Thread.sleep(1000);
        assertFalse(frame.warningDialog.isVisible() || frame.infoDialog.isVisible());
    }

    @Test
    void upload() throws Exception {
        // Upload prints a window.open call whose URL is the upload form page. The form's action,
        // with escaped ampersands undone, is resolved against the util URL and posted as a
        // multipart body holding one file, up.txt.
        browsePublic();
        select("winbox", "public");
        press(panel().upload);
        String page = fetch(printedURL("window.open(\""));
        assertTrue(printed().contains("\",\"upwin\","));
        String action = page.replaceAll("(?s).*action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");

        HttpURLConnection c = (HttpURLConnection) new URL(new URL(utilURL), action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream os = c.getOutputStream()) {
            os.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\n"
                      + "Content-Type: text/plain\r\n\r\nuploaded\r\n--XyZ--\r\n").getBytes());
        }
        // The file lands in the share's folder, and Refresh lists it.
        assertEquals(200, c.getResponseCode());
        assertEquals("uploaded", Files.readString(new File(data, "machines/winbox/public/up.txt").toPath()));
        menu("Refresh");
        waitForFile("up.txt");
    }

    @Test
    void openDownload() throws Exception {
        // Open with no file selected warns. With a file chosen, OK prints the URL the browser
        // would open in a new window. Fetching that URL returns the file's text, then the dialog
        // closes and the frame's field is cleared.
        browsePublic();
        press(frame.open);
        assertEquals("No file selected.", warning());
        selectFile("readme.txt");
        press(frame.open);
        OpenFileDialog d = frame.openfileDialog;
        press(d.ok);
        waitFor(() -> printed().contains(" in _blank"));
        assertEquals("Welcome to the public share of winbox.\n", fetch(printedURL("Browser opens ")));
        waitFor(() -> !d.isShowing() && frame.openfileDialog == null);

        // Posting an action event that carries a row's text to the file list, as a double click
        // does, opens the dialog for that file.
        String row = files()[0];
        ui(() -> frame.fileList.postEvent(new java.awt.Event(frame.fileList, java.awt.Event.ACTION_EVENT, row)));
        assertTrue(frame.openfileDialog.fnameLabel.getText().endsWith("readme.txt"));
    }

    @Test
    void compress() throws Exception {
        // Compress writes name.gz beside the file, reports it, lists it and closes its dialog. The
        // .gz is read back to check it holds the original text.
        browsePublic();
        selectFile("readme.txt");
        press(frame.compress);
        CompressFileDialog d = frame.compressfileDialog;
        press(d.ok);
        assertEquals("Compressed readme.txt to readme.txt.gz\n", info());
        waitForFile("readme.txt.gz");
        waitFor(() -> !d.isShowing() && frame.compressfileDialog == null);
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(data, "machines/winbox/public/readme.txt.gz")))) {
            assertEquals("Welcome to the public share of winbox.\n", new String(in.readAllBytes()));
        }
    }

    @Test
    void cancelWhileOpenOrCompressRunsStopsTheWorkerAndKeepsTheDialog() throws Exception {
        // The test holds the dialog's target lock, so the worker started by OK blocks when it
        // needs that lock. Cancel is pressed while the job is still running. The worker must then
        // end, the dialog stay shown with OK enabled again, and the frame keep the same dialog.
        browsePublic();
        selectFile("readme.txt");
        press(frame.open);
        OpenFileDialog o = frame.openfileDialog;
        Thread opening;
        synchronized (o.target) {
            press(o.ok);
            opening = o.thread;
            waitFor(() -> opening.getState() == Thread.State.BLOCKED);
            press(o.cancel);
        }
        // join waits at most ten seconds, and the worker must be dead by then.
        opening.join(10000);
        assertTrue(!opening.isAlive() && o.isShowing() && o.ok.isEnabled() && frame.openfileDialog == o);

        press(frame.compress);
        CompressFileDialog c = frame.compressfileDialog;
        Thread compressing;
        synchronized (c.target) {
            press(c.ok);
            compressing = c.thread;
            waitFor(() -> compressing.getState() == Thread.State.BLOCKED);
            press(c.cancel);
        }
        compressing.join(10000);
        assertTrue(!compressing.isAlive() && c.isShowing() && c.ok.isEnabled() && frame.compressfileDialog == c);
    }

    @Test
    void mail() throws Exception {
        // An empty recipient is refused. A sent mail becomes a folder under outbox holding
        // message.txt, with headers and body, and a copy of the attached file.
        browsePublic();
        selectFile("readme.txt");
        press(frame.mail);
        MailDialog d = frame.mailDialog;
        press(d.ok);
        assertEquals("Enter mail recipient(s).", warning());
        d.toname.setText("bob@example.com");
        d.subject.setText("the readme");
        d.msgtext.setText("here it is");
        press(d.ok);
        assertEquals("Mail sent to bob@example.com\n", info());
        File box = new File(data, "outbox").listFiles()[0];
        String message = Files.readString(new File(box, "message.txt").toPath());
        assertTrue(message.contains("To: bob@example.com\n") && message.contains("Subject: the readme\n")
                   && message.contains("Reply-To: alice@example.com\n") && message.endsWith("\nhere it is\n"), message);
        assertTrue(new File(box, "readme.txt").isFile());

        // Pointing the static Util.utilURL at a closed port makes the send fail. The warning names
        // the file and the connection error and says the mail was not sent.
        press(frame.mail);
        frame.mailDialog.toname.setText("bob@example.com");
        Util.utilURL = "http://127.0.0.1:1/cgi-bin/util";
        press(frame.mailDialog.ok);
        assertEquals("readme.txt: Connection refused\nMail not sent.", warning());
    }

    @Test
    void refreshListsTheLastFolderAgain() throws Exception {
        // Refresh lists the folder last shown again, so a file written there afterwards appears.
        browsePublic();
        Files.writeString(new File(data, "machines/winbox/public/new.txt").toPath(), "new");
        menu("Refresh");
        waitForFile("new.txt");
    }

    @Test
    void accessMenuOpensTheNetletUrl() throws Exception {
        // Access menu items print the URL they open: the netlet script with the job, the selected
        // machine and the user. NTApps needs a selected machine, while Remote Control names rcbox
        // with nothing selected.
        start();
        select("unixbox");
        menu("Telnet...");
        String url = printedURL("Browser opens ");
        assertTrue(url.startsWith(base + "/apps/main/netlet/netlet.cgi?func=openTelnet&machine=unixbox&username=alice&apid="), url);
        assertTrue(printed().endsWith(" in _blank\n"));
        select();
        menu("NTApps...");
        assertEquals("Please select a Machine.", warning());
        menu("Remote Control");
        assertTrue(printedURL("Browser opens ").contains("?func=openRemoteControl&machine=rcbox&"));
    }

    @Test
    void helpAndAbout() throws Exception {
        start();
        menu("Help Topics");
        assertTrue(printed().contains("Browser opens " + base + "/apps/main/help/files.html in _blank\n"));
        menu("About Files");
        assertEquals("Files version 2.24\n\nCopyright 1999 Example Corp.", info());
    }

    @Test
    void endSessionSavesTheHostList() throws Exception {
        // End Session disposes of the frame and prints a call back to the page, and the next start
        // shows the host list saved then, without rcbox. A WINDOW_DESTROY event also disposes of
        // the frame.
        start();
        select("rcbox");
        menu("Remove System");
        menu("End Session");
        assertFalse(frame.isDisplayable());
        assertTrue(printed().contains("JavaScript: parent.f3.goBack();"));
        start();
        assertEquals("winbox ntbox unixbox nwbox", children());

        ui(() -> frame.postEvent(new java.awt.Event(frame, java.awt.Event.WINDOW_DESTROY, null)));
        assertFalse(frame.isDisplayable());
    }

    @Test
    void htmlReplyEndsTheSessionAsTimedOut() throws Exception {
        // For a request the server does not know, a CGIConn built from request and URL alone posts
        // and leaves the window open. One built with the applet prints a timed-out page and
        // disposes of the frame.
        start();
        ui(() -> assertDoesNotThrow(() -> new CGIConn("func=noSuchRequest", utilURL).URLpost()));
        assertTrue(frame.isDisplayable());
        ui(() -> assertDoesNotThrow(() -> new CGIConn(app, "func=noSuchRequest").URLpost()));
        assertTrue(printed().contains("<p>Your session has timed out."));
        assertFalse(frame.isDisplayable());
    }
}
