import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import ob102.tree.TreeBase;
import ob102.tree.TreeItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session as a user has it: the Apps Server stand-in on a free loopback port over a copy of
 * the sample data, and the applet in the browser stand-in, with what they print captured.
 */
abstract class Session {

    @TempDir
    File tmp;
    File data;
    HttpServer server;
    String base;
    String utilURL;
    rp app;
    FileFrame frame;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;

    @BeforeEach
    void serve() throws Exception {
        data = new File(tmp, "data");
        try (var files = Files.walk(Path.of("stubs/data"))) {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, data.toPath().resolve(Path.of("stubs/data").relativize(p).toString()));
        }
        server = AppsServer.start(0, data);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        utilURL = base + "/cgi-bin/util";
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void close() {
        ui(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        server.stop(0);
        System.setOut(stdout);
    }

    FileFrame start(String... params) throws Exception {
        app = new rp();
        new Browser(new URL(base + "/apps/main/netfile/"), params).run(app);
        frame = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof FileFrame && f.isVisible())
                frame = (FileFrame) f;
        return frame;
    }

    FileFrame start() throws Exception {
        return start("utilURL=" + utilURL, "user=alice");
    }

    String printed() {
        return out.toString();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                fail(e);
            }
        }
    }

    FolderPanel panel() {
        return frame.folderPanel;
    }

    /** The tree item at that path of labels below the root, or null. */
    TreeItem item(String... labels) {
        TreeItem it = panel().tree.getRootItem();
        for (String label : labels) {
            TreeItem next = null;
            for (int i = 0; it != null && i < it.getCount(); i++)
                if (it.getChild(i).getLabel().equals(label))
                    next = it.getChild(i);
            it = next;
        }
        return it;
    }

    String children(String... labels) {
        TreeItem it = item(labels);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < it.getCount(); i++)
            s.append(it.getChild(i).getLabel()).append(' ');
        return s.toString().trim();
    }

    /** A double click on the item, as the tree posts it. */
    void open(String... labels) {
        TreeItem it = item(labels);
        it.setStatus(1);
        ui(() -> panel().postEvent(new Event(panel().tree, TreeBase.GETFOLDER, it)));
    }

    void select(String... labels) {
        panel().tree.deselectAll();
        if (labels.length > 0)
            panel().tree.select(item(labels));
    }

    void menu(String label) {
        ui(() -> frame.postEvent(new Event(new java.awt.MenuItem(label), Event.ACTION_EVENT, label)));
    }

    static void press(Button b) {
        ui(() -> b.postEvent(new Event(b, Event.ACTION_EVENT, b.getLabel())));
    }

    /** Runs what a user does on the event thread, as AWT delivers it, and waits for it. */
    static void ui(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Fills the data dialog that comes up and presses OK. */
    DataDialog enter(String t1, String t2) {
        waitFor(() -> frame.dataDialog != null && frame.dataDialog.isVisible());
        DataDialog d = frame.dataDialog;
        if (t1 != null)
            d.t1.setText(t1);
        if (t2 != null)
            d.t2.setText(t2);
        press(d.ok);
        return d;
    }

    /** The text of the warning that comes up, which is then closed. */
    String warning() {
        waitFor(() -> frame.warningDialog != null && frame.warningDialog.isVisible());
        frame.warningDialog.hide();
        return ((Label) frame.warningDialog.getComponent(0)).getText();
    }

    /** The text of the info dialog that comes up, which is then closed. */
    String info() {
        waitFor(() -> frame.infoDialog != null && frame.infoDialog.isVisible());
        frame.infoDialog.hide();
        return frame.infoDialog.infoText.getText();
    }

    String[] files() {
        return frame.fileList.getItems();
    }

    void waitForFile(String name) {
        waitFor(() -> String.join("\n", files()).contains(" " + name + " "));
    }

    void selectFile(String name) {
        for (int i = 0; i < files().length; i++)
            if (files()[i].startsWith(" " + name + " "))
                frame.fileList.select(i);
    }

    /** Opens the share winbox:public, which asks for no password. */
    void browsePublic() throws Exception {
        start();
        open("winbox");
        open("winbox", "public");
        enter(null, "");
        waitForFile("readme.txt");
    }

    /** The last URL printed after prefix. */
    String printedURL(String prefix) {
        Matcher m = Pattern.compile(Pattern.quote(prefix) + "(http[^\" ]*)").matcher(printed());
        String url = null;
        while (m.find())
            url = m.group(1);
        assertNotNull(url, "no URL after " + prefix);
        return url;
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }
}
