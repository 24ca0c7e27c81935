// Stand-in for the Apps Server and what it reaches: the file servers of the machines, the
// session store and the mail server. It answers the applet's func=... requests from a data
// folder (see stubs/data): options.properties holds the session options, machines.properties the
// type and passwords of each machine, and machines/NAME the files of machine NAME. What it
// writes (saved host lists, NetWare mappings, staged files, the outbox) goes into that folder.
// The mail server is not rebuilt: mail is written into outbox/ and not sent.
// Usage: java AppsServer PORT DATAFOLDER (listens on loopback only)

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppsServer {

    static final String CODEBASE = "/apps/main/netfile/";

    File data;

    AppsServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    // port 0 takes a free port
    static HttpServer start(int port, File data) throws IOException {
        AppsServer apps = new AppsServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", apps::handle);
        server.start();
        return server;
    }

    /** An answer: its content type and body. */
    static class Reply {
        String type = "text/plain";
        byte[] body;
        StringBuilder text = new StringBuilder();

        void line(String s) {
            text.append(s).append('\n');
        }
    }

    static class Refused extends Exception {
        Refused(String reason) {
            super(reason);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        Reply r = new Reply();
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("multipart/form-data"))
                upload(p, ctype, body, r);
            else if (path.startsWith(CODEBASE) && p.get("func") == null)
                status = resource(path.substring(CODEBASE.length()), r);
            else {
                p.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
                answer(p, path, r);
            }
        } catch (Refused e) {
            r.line("ERROR: " + e.getMessage());
        } catch (Exception e) {
            r.line("ERROR: " + e);
        }
        byte[] out = r.body != null ? r.body : r.text.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null)
            return p;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    void answer(Map<String, String> p, String path, Reply r) throws Exception {
        String func = String.valueOf(p.get("func"));
        switch (func) {
            case "initOptions": initOptions(r); return;
            case "putSessionInfo":
                Properties s = load("sessions.properties");
                s.setProperty(p.get("username"), p.get("hostlist"));
                save(s, "sessions.properties");
                r.line("OK: host list saved");
                return;
            case "getMachineType": machineType(p.get("machine"), r); return;
            case "expandMachine": expandMachine(p, r); return;
            case "getNetwareMap":
                if (load("nwmap.properties").getProperty(p.get("username") + "@" + p.get("machine")) == null)
                    r.line("?NWMAP");
                return;
            case "mapNetwareUser": mapNetwareUser(p, r); return;
            case "verifyVMS": share(p); r.line("OK: " + p.get("VMS")); return;
            case "expandVMS":
                if (type(p.get("machine")).equals("NETWARE")) {
                    share(p);
                    r.line("OK: " + p.get("VMS"));
                } else
                    list(folder(p), r);
                return;
            case "expandDir": list(folder(p), r); return;
            case "searchFile": search(p, r); return;
            case "createDir": createDir(p, r); return;
            case "openFile": r.line(stage(file(p))); return;
            case "viewFile": view(p, r); return;
            case "getBrowseWin": r.line("uploadpage=" + uploadPage(p, path)); return;
            case "compressFile": compress(p, r); return;
            case "mailFile": mail(p, r); return;
        }
        // a request this server can't serve at all
        r.type = "text/html";
        r.text.append("<html><body>Unknown request: ").append(func).append("</body></html>\n");
    }

    Properties load(String name) throws IOException {
        Properties props = new Properties();
        File f = new File(data, name);
        if (f.exists())
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            }
        return props;
    }

    void save(Properties props, String name) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(data, name))) {
            props.store(out, null);
        }
    }

    void initOptions(Reply r) throws Exception {
        Properties opts = load("options.properties");
        if (opts.isEmpty())
            throw new Refused("no session options");
        String saved = load("sessions.properties").getProperty(opts.getProperty("username", ""));
        if (saved != null)
            opts.setProperty("Hostlist", saved);
        for (String key : opts.stringPropertyNames())
            r.line(key + "=" + opts.getProperty(key));
    }

    Properties machines() throws IOException {
        return load("machines.properties");
    }

    String type(String machine) throws Exception {
        String type = machines().getProperty(machine + ".type");
        if (type == null || !new File(data, "machines/" + machine).isDirectory())
            throw new Refused("machine " + machine + " NOTFOUND");
        return type;
    }

    static String sep(String type) {
        return type.equals("WIN") || type.equals("NT") ? "\\" : "/";
    }

    void machineType(String machine, Reply r) throws Exception {
        String type = type(machine);
        r.line("?" + type);
        String domain = machines().getProperty(machine + ".domain");
        if (type.equals("NT") && domain != null)
            r.line("domain=" + domain);
    }

    static void checkPass(String want, String given, String what) throws Refused {
        if (want != null && !want.equals(given))
            throw new Refused("wrong password for " + what);
    }

    void expandMachine(Map<String, String> p, Reply r) throws Exception {
        String machine = p.get("machine");
        type(machine);
        checkPass(machines().getProperty(machine + ".password"), p.get("pass"), machine);
        for (File f : sorted(new File(data, "machines/" + machine)))
            if (f.isDirectory())
                r.line(f.getName());
    }

    void mapNetwareUser(Map<String, String> p, Reply r) throws Exception {
        String machine = p.get("machine");
        type(machine);
        Properties m = machines();
        if (!p.get("nwuser").equals(m.getProperty(machine + ".nwuser"))
            || !p.get("nwpass").equals(m.getProperty(machine + ".nwpass")))
            throw new Refused("NetWare user or password is wrong on " + machine);
        Properties map = load("nwmap.properties");
        map.setProperty(p.get("username") + "@" + machine, p.get("nwuser"));
        save(map, "nwmap.properties");
        r.line("OK: " + p.get("username") + " mapped to " + p.get("nwuser"));
    }

    /** The share or mount folder, once its password is checked. */
    File share(Map<String, String> p) throws Exception {
        String machine = p.get("machine");
        String vms = p.get("VMS");
        String type = type(machine);
        File root = new File(new File(data, "machines/" + machine), vms.replace(sep(type), "/"));
        if (vms.isEmpty() || !root.isDirectory())
            throw new Refused("no share or mount " + vms + " on " + machine);
        Properties m = machines();
        String want = m.getProperty(machine + ".password." + vms);
        if (want == null && type.equals("NT"))
            want = m.getProperty(machine + ".password");
        String given = p.containsKey("pass") ? p.get("pass") : p.get("password");
        checkPass(want, given, vms);
        return root;
    }

    /** The folder that dir names below the share. */
    File folder(Map<String, String> p) throws Exception {
        File root = share(p);
        String dir = p.getOrDefault("dir", "");
        File f = new File(root, dir.replace(sep(type(p.get("machine"))), "/"));
        if (!f.isDirectory())
            throw new Refused("no folder " + dir + " in " + p.get("VMS"));
        return f;
    }

    File file(Map<String, String> p) throws Exception {
        File f = new File(folder(p), p.get("filename"));
        if (!f.isFile())
            throw new Refused("no file " + p.get("filename"));
        return f;
    }

    static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        return files;
    }

    static void list(File dir, Reply r) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (File f : sorted(dir)) {
            if (f.isDirectory())
                r.line("D\t" + f.getName());
            else {
                long n = f.length();
                String size = n < 1024 ? Long.toString(n) : (n + 1023) / 1024 + "K";
                r.line("F\t" + f.getName() + "\t" + size + "\t" + date.format(new Date(f.lastModified())));
            }
        }
    }

    void search(Map<String, String> p, Reply r) throws Exception {
        String pattern = p.get("pattern");
        String regex = "\\Q" + pattern.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E";
        String sep = sep(type(p.get("machine")));
        String dir = p.get("dir");
        int before = r.text.length();
        search(folder(p), dir.endsWith(sep) ? dir : dir + sep, sep, regex, r);
        if (r.text.length() == before)
            r.line("No files match " + pattern);
    }

    static void search(File dir, String path, String sep, String regex, Reply r) {
        for (File f : sorted(dir)) {
            if (f.getName().matches(regex))
                r.line(path + f.getName());
            if (f.isDirectory())
                search(f, path + f.getName() + sep, sep, regex, r);
        }
    }

    void createDir(Map<String, String> p, Reply r) throws Exception {
        File f = new File(folder(p), p.get("newdir"));
        if (f.exists() || !f.mkdir())
            throw new Refused(p.get("newdir") + " exists");
        r.line("Created " + p.get("newdir"));
    }

    /** Copies a file into staging; its staged name. */
    String stage(File f) throws IOException {
        return stage(Files.readAllBytes(f.toPath()));
    }

    String stage(byte[] content) throws IOException {
        File staging = new File(data, "staging");
        staging.mkdirs();
        String name = Long.toString(System.nanoTime(), 36);
        Files.write(new File(staging, name).toPath(), content);
        return name;
    }

    void view(Map<String, String> p, Reply r) throws Exception {
        File f = new File(data, "staging/" + new File(p.get("localfile")).getName());
        if (!f.isFile())
            throw new Refused("no staged file " + p.get("localfile"));
        r.body = Files.readAllBytes(f.toPath());
        r.type = "html".equals(p.get("useSuffix")) ? "text/html" : URLConnection.guessContentTypeFromName(p.get("filename"));
        if (r.type == null)
            r.type = "application/octet-stream";
    }

    String uploadPage(Map<String, String> p, String path) throws Exception {
        folder(p);
        StringBuilder action = new StringBuilder(path + "?func=uploadFile");
        for (String key : new String[] {"username", "password", "machine", "type", "dir", "VMS"})
            action.append("&amp;").append(key).append('=').append(URLEncoder.encode(p.getOrDefault(key, ""), StandardCharsets.UTF_8));
        String page = "<html><body><p>Upload a file to " + p.get("machine") + ":" + p.get("VMS") + p.get("dir") + "\n"
            + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + action + "\">\n"
            + "<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"Upload\">\n"
            + "</form></body></html>\n";
        return stage(page.getBytes(StandardCharsets.UTF_8));
    }

    // stores the file part of a multipart form post in the folder its query string names
    void upload(Map<String, String> p, String ctype, byte[] body, Reply r) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : all.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head < 0 || name < 0 || name > head)
                continue;
            String filename = new File(part.substring(name + 10, part.indexOf('"', name + 10))).getName();
            if (filename.isEmpty())
                throw new Refused("no file chosen");
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Files.write(new File(folder(p), filename).toPath(), content);
            r.line("Stored " + filename + " in " + p.get("machine") + ":" + p.get("VMS") + p.get("dir"));
            return;
        }
        throw new Refused("no file in the upload");
    }

    void compress(Map<String, String> p, Reply r) throws Exception {
        File f = file(p);
        File gz = new File(f.getParentFile(), f.getName() + ".gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            Files.copy(f.toPath(), out);
        }
        r.line("Compressed " + f.getName() + " to " + gz.getName());
    }

    void mail(Map<String, String> p, Reply r) throws Exception {
        File f = file(p);
        File box = new File(data, "outbox/" + Long.toString(System.nanoTime(), 36));
        box.mkdirs();
        String to = p.get("toname");
        String cc = p.getOrDefault("ccname", "");
        String message = "From: " + p.get("username") + "\nTo: " + to + "\nCc: " + cc
            + "\nSubject: " + p.get("subject") + "\nReply-To: " + p.get("replyto")
            + "\nMail-Server: " + p.get("mailserver") + "\nAttachment: " + f.getName()
            + "\n\n" + p.get("msgtext") + "\n";
        Files.write(new File(box, "message.txt").toPath(), message.getBytes(StandardCharsets.UTF_8));
        Files.copy(f.toPath(), new File(box, f.getName()).toPath());
        r.line("Mail sent to " + to + (cc.isEmpty() ? "" : ", " + cc));
    }

    int resource(String name, Reply r) throws IOException {
        InputStream in = AppsServer.class.getResourceAsStream("/" + name);
        if (name.isEmpty() || in == null) {
            r.line("not found: " + name);
            return 404;
        }
        try (in) {
            r.body = in.readAllBytes();
        }
        String type = URLConnection.guessContentTypeFromName(name);
        r.type = type == null ? "application/octet-stream" : type;
        return 200;
    }
}
