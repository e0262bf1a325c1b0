/*
 * Stand-in for the vendor's update and account server that the app reaches through
 * LinyingConfig.HTTPURL (Retrofit interface com.obvefen.app.net.ServerApi) and the download
 * hosts LinyingConfig.UpdateFileUrl / imgUrl. Plain JDK (com.sun.net.httpserver), no other
 * dependencies.
 *
 *   java -cp <classes> stubserver.VendorServer <port> <data folder>
 *
 * Listens on 127.0.0.1:<port> (0 = any free port; the chosen one is printed). Everything it
 * answers is computed from the data folder:
 *
 *   NewDiagnosis/<Category>/<Module>/<name>_<Version>.zip|.7z   module archives; the version is
 *                                      the text after the last '_' (e.g. Engine/X/X_V1.02.zip ->
 *                                      "V1.02"). The archive holds one top folder named like
 *                                      the version. Optional <archive name without ext>.txt:
 *                                      release notes. Category "Zdeps" holds the ECU/Data/Support
 *                                      packs of the "Obvefen" (system data) tab.
 *   Diagnosis/<Category>/<Module>/car.png (or the first *.png/*.bmp/*.jpg)   module logo, sent
 *                                      with its MD5; optional name.txt: shown module name.
 *   app/<name>_<version>.apk           app packages; the newest is offered (optional
 *                                      <name>_<version>.txt: release notes)
 *   firmware/vci/<serial digits 7-8>/<name>_<version>.<ext>   VCI firmware per serial family
 *   firmware/bluetooth/<name>_<version>.<ext>                 Bluetooth module firmware
 *   firmware/autoscan/<name>_<version>.<ext>                  auto-scan configuration
 *   reflash/<type or path>/<file>      reflash data files
 *   company.properties                 company info (UTF-8): companyName, tongXun, companyTel,
 *                                      companyUrl, appType, leftLogo, venderDir, artStyle,
 *                                      appName, bgColor, helpUrl (sent as "help":{"helpUrl":..};
 *                                      no "help" when the file has no helpUrl line)
 *   uploads/logs/<vci>/<file>          uploaded log archives (written by the server)
 *   uploads/results/<serial>/<file>    uploaded result files (written by the server); an
 *                                      optional <file>.state holds its review state text
 *
 * Sign-in, SMS/e-mail codes, phone and VCI changes and the diagnosis (reflash) permission always
 * refuse with code 0 and a message. A list endpoint's refusal carries an empty list as its data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * start binds a loopback HttpServer with one handler for /index.php/ and one for each of the five
 * download roots, all run on a cached thread pool. api takes the last path segment as the method
 * name, parses the form and dispatches through a switch. Most cases build a Map that sendJson
 * writes with status 200, and an unknown method gets 404. The builders read the data folder afresh
 * on each request through shared helpers: archives orders files by the versionCode of the text
 * after the last '_', inside keeps client paths under a root, and safe rewrites names used for
 * upload folders and stored files.
 */
public class VendorServer {
    private static final String[] COMPANY_KEYS = {"companyName", "tongXun", "companyTel", "companyUrl", "appType",
            "leftLogo", "venderDir", "artStyle", "appName", "bgColor"};

    private final File data;
    private HttpServer server;

    public VendorServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: VendorServer <port> <data folder>");
            System.exit(2);
        }
        VendorServer vs = new VendorServer(new File(args[1]));
        int port = vs.start(Integer.parseInt(args[0]));
        System.out.println("VendorServer listening on http://127.0.0.1:" + port + " data=" + vs.data.getAbsolutePath());
    }

    /** Starts serving; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                api(ex);
            }
        });
        for (final String root : new String[]{"NewDiagnosis", "Diagnosis", "app", "firmware", "reflash"}) {
            server.createContext("/" + root + "/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serveFile(ex, root);
                }
            });
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    // ------------------------------------------------------------------ API

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Form f;
        try (InputStream in = ex.getRequestBody()) {
            f = Form.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), in);
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Object answer;
        switch (method) {
            case "reqModuleLists":
                answer = reqModuleLists(f.get("vci"), f.get("type"));
                break;
            case "reqModule":
                answer = reqModule(f.get("type"), f.get("sn"));
                break;
            case "reqModuleItem":
                answer = reqModuleItem(f.get("type"), f.get("motorcycle_type"));
                break;
            case "motorcycleAll":
                answer = motorcycleAll(f.get("vci"), base);
                break;
            case "reqCompanyInfo":
                answer = reqCompanyInfo();
                break;
            case "reqAppVersion":
                answer = reqAppVersion(f.get("vci"), base);
                break;
            case "reqSendSms":
            case "reqReplaceSms":
                answer = refuse("验证码发送失败：本服务器不提供短信服务");
                break;
            case "sendEmail":
                answer = refuse("邮件发送失败：本服务器不提供邮件服务");
                break;
            case "reqValidate":
            case "anLogin":
                answer = refuse("登录失败：本服务器不提供账号登录与激活");
                break;
            case "reqUsedPhone":
            case "reqNewPhone":
            case "reqChangeVci":
                answer = refuse("验证失败：本服务器不提供账号变更");
                break;
            case "requeyDiagnosisPermission":
                answer = refuse("没有诊断(刷写)权限");
                break;
            case "reqReflashData":
                answer = reqReflashData(f.get("type"), f.get("file_name"));
                break;
            case "reqReflashDataDownload":
                File file = inside(new File(data, "reflash"), f.get("key"));
                if (file == null || !file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, file);
                }
                return;
            case "reqReflashFileList":
                answer = reqReflashFileList(f.get("path"), f.get("keyword"), base);
                break;
            case "reqUploadFlashFile":
                answer = reqUploadFlashFile(f);
                break;
            case "reqUploadLogFile":
                answer = reqUploadLogFile(f);
                break;
            case "OnlineExamine":
                answer = onlineExamine(f.get("vci"));
                break;
            case "reqVciBin":
                answer = firmware(family(f.get("sn")), "lower_machine_url", base);
                break;
            case "reqVciBlueBin":
                answer = firmware("bluetooth", "bluetooth_url", base);
                break;
            case "reqVdiAutoScanDownload":
                answer = autoScan(base);
                break;
            default:
                Map<String, Object> unknown = refuse("unknown method " + method);
                sendJson(ex, 404, unknown);
                return;
        }
        sendJson(ex, 200, answer);
    }

    private Map<String, Object> reqModuleLists(String vci, String type) {
        if (vci.isEmpty()) return refuseList("VCI序列号为空，请先连接设备");
        List<Object> list = new ArrayList<>();
        String folder = categoryFolder(type);
        if (folder != null) {
            for (File module : dirs(new File(data, "NewDiagnosis/" + folder))) {
                for (File archive : archives(module)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("brand_names", module.getName());
                    m.put("versions", versionOf(archive.getName()));
                    list.add(m);
                }
            }
        }
        return ok(list, "ok");
    }

    private Map<String, Object> reqModule(String type, String sn) {
        if (sn.isEmpty()) return refuseList("VCI序列号为空，请先连接设备");
        String folder = categoryFolder(type);
        List<Object> list = new ArrayList<>();
        if (folder != null) {
            for (File module : dirs(new File(data, "NewDiagnosis/" + folder))) {
                List<File> archives = archives(module);
                if (archives.isEmpty()) continue;
                File newest = archives.get(0);
                String[] logo = logo(folder, module.getName());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("brand_name", module.getName());
                m.put("brand_name_zh", displayName(folder, module.getName()));
                m.put("brand_logo", logo[0]);
                m.put("logo_md5", logo[1]);
                m.put("patch_url", folder + "/" + module.getName() + "/" + newest.getName());
                m.put("versions", versionOf(newest.getName()));
                list.add(m);
            }
        }
        return ok(list, list.isEmpty() ? "该分类暂无可下载的模块" : "ok");
    }

    private Map<String, Object> reqModuleItem(String type, String module) {
        String folder = categoryFolder(type);
        List<Object> list = new ArrayList<>();
        if (folder != null && isName(module)) {
            for (File archive : archives(new File(data, "NewDiagnosis/" + folder + "/" + module))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("versions", versionOf(archive.getName()));
                m.put("upnotes", notes(archive));
                m.put("patch_url", folder + "/" + module + "/" + archive.getName());
                list.add(m);
            }
        }
        return ok(list, list.isEmpty() ? "该模块暂无可下载的版本" : "ok");
    }

    private Map<String, Object> motorcycleAll(String vci, String base) {
        if (vci.isEmpty()) return refuseList("VCI序列号为空，请先连接设备");
        List<Object> list = new ArrayList<>();
        for (File category : dirs(new File(data, "NewDiagnosis"))) {
            if (category.getName().equals("Zdeps")) continue;
            for (File module : dirs(category)) {
                List<File> archives = archives(module);
                if (archives.isEmpty()) continue;
                File newest = archives.get(0);
                String[] logo = logo(category.getName(), module.getName());
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("path", category.getName() + "/" + module.getName());
                bean.put("versions", versionOf(newest.getName()));
                bean.put("patch_url", base + "/NewDiagnosis/" + category.getName() + "/" + module.getName() + "/" + newest.getName());
                bean.put("brand_logo", logo[0].isEmpty() ? "" : base + "/Diagnosis/" + logo[0]);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("list", bean);
                list.add(m);
            }
        }
        return ok(list, "ok");
    }

    private Map<String, Object> reqAppVersion(String vci, String base) throws IOException {
        if (vci.isEmpty()) return refuse("VCI序列号为空，请先连接设备");
        List<File> apks = archives(new File(data, "app"), ".apk");
        if (apks.isEmpty()) return refuse("没有可用的应用版本");
        File newest = apks.get(0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("vname", versionOf(newest.getName()));
        m.put("notes", notes(newest));
        m.put("apk_url", base + "/app/" + newest.getName());
        m.put("apk_md5", md5(Files.readAllBytes(newest.toPath())));
        return ok(m, "ok");
    }

    private Map<String, Object> reqCompanyInfo() throws IOException {
        File file = new File(data, "company.properties");
        if (!file.isFile()) return refuse("未找到公司信息");
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : COMPANY_KEYS) {
            info.put(key, p.getProperty(key, ""));
        }
        if (p.containsKey("helpUrl")) {
            Map<String, Object> help = new LinkedHashMap<>();
            help.put("helpUrl", p.getProperty("helpUrl"));
            info.put("help", help);
        }
        return ok(info, "ok");
    }

    private Map<String, Object> reqReflashData(String type, String fileName) {
        File file = inside(new File(data, "reflash"), type + "/" + fileName);
        if (file == null || !file.isFile()) return ok("", "文件不存在");
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("key", type + "/" + fileName);
        return ok(key, "ok");
    }

    private Map<String, Object> reqReflashFileList(String path, String keyword, String base) {
        List<Object> list = new ArrayList<>();
        File dir = inside(new File(data, "reflash"), path);
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            Arrays.sort(files);
            String rel = relative(new File(data, "reflash"), dir);
            for (File file : files) {
                if (!file.isFile()) continue;
                if (!file.getName().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("url", base + "/reflash/" + (rel.isEmpty() ? "" : rel + "/") + file.getName());
                m.put("file_name", file.getName());
                list.add(m);
            }
        }
        return ok(list, "ok");
    }

    private Map<String, Object> reqUploadFlashFile(Form f) throws IOException {
        Form.FilePart part = f.files.get("file");
        if (part == null) return refuse("没有上传文件");
        String md5 = md5(part.data);
        if (!md5.equalsIgnoreCase(f.get("md5").trim())) return refuse("文件校验失败");
        File dir = new File(data, "uploads/results/" + safe(f.get("sn")));
        store(dir, part);
        return ok(null, "上传成功");
    }

    private Map<String, Object> reqUploadLogFile(Form f) throws IOException {
        Form.FilePart part = f.files.get("fileName");
        if (part == null) return refuse("没有上传文件");
        File dir = new File(data, "uploads/logs/" + safe(f.get("vci")));
        store(dir, part);
        return ok(null, "上传成功");
    }

    private Map<String, Object> onlineExamine(String vci) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        if (vci.isEmpty()) {
            m.put("code", 0);
            m.put("msg", "VCI序列号为空");
            m.put("data", new ArrayList<Object>());
            return m;
        }
        List<Object> list = new ArrayList<>();
        File dir = new File(data, "uploads/results/" + safe(vci));
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            for (File file : files) {
                if (!file.isFile() || file.getName().endsWith(".state")) continue;
                File state = new File(dir, file.getName() + ".state");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("create_time", fmt.format(new Date(file.lastModified())));
                item.put("type_name", state.isFile() ? readText(state).trim() : "待审核");
                item.put("data_name", file.getName());
                list.add(item);
            }
        }
        m.put("code", 1);
        m.put("msg", "ok");
        m.put("data", list);
        return m;
    }

    private Map<String, Object> firmware(String folder, String urlKey, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        File dir = folder.equals("bluetooth") ? new File(data, "firmware/bluetooth") : new File(data, "firmware/vci/" + folder);
        List<File> archives = folder.isEmpty() ? new ArrayList<File>() : archives(dir);
        if (archives.isEmpty()) {
            m.put("code", 0);
            m.put("message", "没有可用的固件");
            return m;
        }
        File newest = archives.get(0);
        m.put("code", 1);
        m.put("message", "ok");
        m.put("version", versionOf(newest.getName()));
        m.put(urlKey, base + "/" + relative(data, newest));
        return m;
    }

    private Map<String, Object> autoScan(String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<File> archives = archives(new File(data, "firmware/autoscan"));
        if (archives.isEmpty()) {
            m.put("code", 0);
            m.put("message", "没有可用的配置文件");
            return m;
        }
        File newest = archives.get(0);
        m.put("code", 1);
        m.put("message", "ok");
        m.put("version", versionOf(newest.getName()));
        m.put("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(newest.lastModified())));
        m.put("tips", notes(newest));
        m.put("patch_url", base + "/" + relative(data, newest));
        return m;
    }

    // ------------------------------------------------------------------ data folder

    /* the NewDiagnosis/Diagnosis sub-folder of a tab: "Obvefen" (system data) lives in Zdeps */
    private static String categoryFolder(String type) {
        if (type.equals("Obvefen")) return "Zdeps";
        return isName(type) ? type : null;
    }

    private static boolean isName(String s) {
        return !s.isEmpty() && !s.contains("/") && !s.contains("\\") && !s.equals(".") && !s.equals("..");
    }

    private static List<File> dirs(File parent) {
        List<File> list = new ArrayList<>();
        File[] files = parent.listFiles();
        if (files == null) return list;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) list.add(f);
        }
        return list;
    }

    /* the archives of a folder, newest version first */
    private static List<File> archives(File dir) {
        return archives(dir, ".zip", ".7z");
    }

    /* the files of a folder with one of the endings, newest version first */
    private static List<File> archives(File dir, String... endings) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return list;
        for (File f : files) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            for (String ending : endings) {
                if (f.isFile() && n.endsWith(ending)) {
                    list.add(f);
                    break;
                }
            }
        }
        list.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(versionCode(versionOf(b.getName())), versionCode(versionOf(a.getName())));
                return c != 0 ? c : b.getName().compareTo(a.getName());
            }
        });
        return list;
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /* "Module_V1.02.zip" -> "V1.02" */
    static String versionOf(String fileName) {
        String base = baseName(fileName);
        int us = base.lastIndexOf('_');
        return us >= 0 ? base.substring(us + 1) : base;
    }

    /* the app's rule: drop V/v and dots, read the digits ("V1.02" -> 102); anything else is 0 */
    static long versionCode(String version) {
        String digits = version.replace("V", "").replace("v", "").replace(".", "");
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String notes(File archive) {
        File txt = new File(archive.getParentFile(), baseName(archive.getName()) + ".txt");
        try {
            return txt.isFile() ? readText(txt).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    private String displayName(String folder, String module) {
        File name = new File(data, "Diagnosis/" + folder + "/" + module + "/name.txt");
        try {
            if (name.isFile()) {
                String text = readText(name).trim();
                if (!text.isEmpty()) return text.split("\\R")[0];
            }
        } catch (IOException e) {
            // fall back to the folder name
        }
        return module;
    }

    /* {path under Diagnosis/, md5} of the module logo, or {"", ""} */
    private String[] logo(String folder, String module) {
        File dir = new File(data, "Diagnosis/" + folder + "/" + module);
        File chosen = new File(dir, "car.png");
        if (!chosen.isFile()) {
            chosen = null;
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    String n = f.getName().toLowerCase(Locale.ROOT);
                    if (f.isFile() && (n.endsWith(".png") || n.endsWith(".bmp") || n.endsWith(".jpg"))) {
                        chosen = f;
                        break;
                    }
                }
            }
        }
        if (chosen == null) return new String[]{"", ""};
        try {
            return new String[]{folder + "/" + module + "/" + chosen.getName(), md5(Files.readAllBytes(chosen.toPath()))};
        } catch (IOException e) {
            return new String[]{"", ""};
        }
    }

    private static String family(String sn) {
        return sn.length() >= 8 ? safe(sn.substring(6, 8)) : "";
    }

    /* a file under root named by a relative path, or null if the path leaves root */
    private static File inside(File root, String relativePath) {
        try {
            File rootCanon = root.getCanonicalFile();
            File file = new File(rootCanon, relativePath).getCanonicalFile();
            String prefix = rootCanon.getPath() + File.separator;
            if (file.equals(rootCanon) || file.getPath().startsWith(prefix)) return file;
        } catch (IOException e) {
            // not a usable path
        }
        return null;
    }

    private static String relative(File root, File file) {
        try {
            String r = root.getCanonicalFile().toPath().relativize(file.getCanonicalFile().toPath()).toString();
            return r.replace(File.separatorChar, '/');
        } catch (IOException e) {
            return file.getName();
        }
    }

    private static String safe(String s) {
        String r = s.replaceAll("[^A-Za-z0-9_.-]", "_");
        return r.isEmpty() || r.equals(".") || r.equals("..") ? "unknown" : r;
    }

    private static void store(File dir, Form.FilePart part) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        String name = part.fileName.replace('\\', '/');
        name = safe(name.substring(name.lastIndexOf('/') + 1));
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(part.data);
        }
    }

    private static String readText(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static Map<String, Object> ok(Object data, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> refuse(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", message);
        m.put("data", null);
        return m;
    }

    /* a list endpoint's refusal: its callers read the data as a list before they look at the code */
    private static Map<String, Object> refuseList(String message) {
        Map<String, Object> m = refuse(message);
        m.put("data", new ArrayList<Object>());
        return m;
    }

    private void serveFile(HttpExchange ex, String root) throws IOException {
        URI uri = ex.getRequestURI();
        String rest = uri.getPath().substring(root.length() + 2);
        File file = inside(new File(data, root), rest);
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendFile(ex, file);
    }

    private void sendFile(HttpExchange ex, File file) throws IOException {
        String n = file.getName().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
                : n.endsWith(".bmp") ? "image/bmp" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : file.length());
        log(ex, 200);
        if (head) {
            ex.close();
            return;
        }
        try (OutputStream out = ex.getResponseBody(); InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            int r;
            while ((r = in.read(buf)) != -1) out.write(buf, 0, r);
        } catch (IOException e) {
            // the client went away (paused or removed download)
        }
    }

    private void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        log(ex, status);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(HttpExchange ex, int status) {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
    }
}
