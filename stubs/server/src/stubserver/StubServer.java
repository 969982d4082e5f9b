// Stand-in for the app's HTTP server, which cannot be had: a small working replacement that keeps
// its state in memory (seeded from stubs/server/seed.json) and answers Net's requests from it.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests: POST /api/NAME with form fields (or multipart), answered by the Api registered under
 * NAME with one JSON object; "code" 0 means success, any other code is an error that the app shows
 * as the string server_error_CODE. Pages and files: GET under a registered path prefix.
 * Each area of the app registers its endpoints in its own class (one line in registerAreas).
 */
public final class StubServer
{
    public static final int UNKNOWN_API = 10000;
    public static final int BAD_INPUT = 10001;
    public static final int NO_HEART = 10002;
    public static final int DONE_TODAY = 10003;
    public static final int NO_DRAWS = 10004;
    public static final int NO_USER = 10005;
    public static final int NO_RECOMMEND = 10006;
    public static final int ALREADY_DONE = 10007;
    public static final int NOT_FOUND = 10008;
    public static final int NOT_ALLOWED = 10009;
    public static final int NO_COIN = 10010;

    /** One request endpoint: reads p_req, changes p_st, returns the answer's fields (code 0 is added). */
    public interface Api
    {
        JsonObject call(Req p_req, State p_st) throws Fail;
    }

    /** One GET path prefix: p_rest is the path after the prefix. */
    public interface Get
    {
        void get(HttpExchange p_ex, String p_rest, State p_st) throws IOException;
    }

    /** An error answer: the app receives server_error_CODE. */
    public static class Fail extends Exception
    {
        public final int code;

        public Fail(int p_code)
        {
            super("server_error_" + p_code);
            code = p_code;
        }
    }

    public final State state;
    private final HttpServer m_server;
    private final Map<String, Api> m_apis = new HashMap<>();
    private final Map<String, Get> m_gets = new HashMap<>();

    private StubServer(int p_port) throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p_port), 0);
        state = State.load(Paths.get("stubs/server/seed.json"), url());
        m_server.createContext("/", this::handle);
        registerAreas();
    }

    private void registerAreas()
    {
        UserApi.register(this);
        FriendApi.register(this);
        ItemApi.register(this);
        PostApi.register(this);
        ChatApi.register(this);
        ProfileApi.register(this);
        MainApi.register(this);
        WebPages.register(this);
        TranslatePage.register(this);
        CommunityApi.register(this);
    }

    public void api(String p_name, Api p_api)
    {
        m_apis.put(p_name, p_api);
    }

    public void get(String p_prefix, Get p_get)
    {
        m_gets.put(p_prefix, p_get);
    }

    /** Starts on p_port on the loopback address; 0 takes a free port. */
    public static StubServer start(int p_port) throws IOException
    {
        StubServer w_server = new StubServer(p_port);
        w_server.m_server.start();
        return w_server;
    }

    public String url()
    {
        return "http://localhost:" + m_server.getAddress().getPort();
    }

    public void stop()
    {
        m_server.stop(0);
    }

    public static void main(String[] p_args) throws IOException
    {
        StubServer w_server = start(p_args.length > 0 ? Integer.parseInt(p_args[0]) : 8700);
        System.out.println("Stand-in server at " + w_server.url());
    }

    private void handle(HttpExchange p_ex) throws IOException
    {
        try {
            String w_path = p_ex.getRequestURI().getPath();
            synchronized (state) {
                if (w_path.startsWith("/api/"))
                    answerApi(p_ex, w_path.substring(5));
                else {
                    Map.Entry<String, Get> w_get = null;
                    for (Map.Entry<String, Get> w_entry : m_gets.entrySet())
                        if (w_path.startsWith(w_entry.getKey()) && (w_get == null || w_entry.getKey().length() > w_get.getKey().length()))
                            w_get = w_entry;
                    if (w_get != null)
                        w_get.getValue().get(p_ex, w_path.substring(w_get.getKey().length()), state);
                    else
                        send(p_ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
            send(p_ex, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
        finally {
            p_ex.close();
        }
    }

    private void answerApi(HttpExchange p_ex, String p_name) throws IOException
    {
        JsonObject w_answer;
        Api w_api = m_apis.get(p_name);
        try {
            if (w_api == null)
                throw new Fail(UNKNOWN_API);
            w_answer = w_api.call(new Req(p_ex), state);
            w_answer.addProperty("code", 0);
        }
        catch (Fail f) {
            w_answer = new JsonObject();
            w_answer.addProperty("code", f.code);
        }
        send(p_ex, 200, "application/json; charset=utf-8", w_answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange p_ex, int p_status, String p_type, byte[] p_body) throws IOException
    {
        p_ex.getResponseHeaders().set("Content-Type", p_type);
        p_ex.sendResponseHeaders(p_status, p_body.length == 0 ? -1 : p_body.length);
        try (OutputStream w_out = p_ex.getResponseBody()) {
            w_out.write(p_body);
        }
    }

    public static void sendHtml(HttpExchange p_ex, int p_status, String p_title, String p_body) throws IOException
    {
        String w_html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p_title) + "</title></head><body><h1>"
                + esc(p_title) + "</h1>" + p_body + "</body></html>";
        send(p_ex, p_status, "text/html; charset=utf-8", w_html.getBytes(StandardCharsets.UTF_8));
    }

    public static String esc(Object p_text)
    {
        return String.valueOf(p_text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The fields of one request: form-encoded (body or query) or multipart with files. */
    public static class Req
    {
        private final Map<String, String> m_fields = new HashMap<>();
        private final Map<String, byte[]> m_files = new HashMap<>();
        private final Map<String, String> m_fileNames = new HashMap<>();

        Req(HttpExchange p_ex) throws IOException
        {
            byte[] w_body;
            try (InputStream w_in = p_ex.getRequestBody()) {
                ByteArrayOutputStream w_buf = new ByteArrayOutputStream();
                w_in.transferTo(w_buf);
                w_body = w_buf.toByteArray();
            }
            String w_type = String.valueOf(p_ex.getRequestHeaders().getFirst("Content-Type"));
            if (p_ex.getRequestURI().getRawQuery() != null)
                parseForm(p_ex.getRequestURI().getRawQuery());
            if (w_type.startsWith("multipart/form-data"))
                parseMultipart(w_body, w_type.substring(w_type.indexOf("boundary=") + 9));
            else
                parseForm(new String(w_body, StandardCharsets.UTF_8));
        }

        private void parseForm(String p_text)
        {
            for (String w_pair : p_text.split("&")) {
                int w_eq = w_pair.indexOf('=');
                if (w_eq > 0)
                    m_fields.put(URLDecoder.decode(w_pair.substring(0, w_eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(w_pair.substring(w_eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] p_body, String p_boundary)
        {
            // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged.
            String w_all = new String(p_body, StandardCharsets.ISO_8859_1);
            for (String w_part : w_all.split("--" + p_boundary)) {
                int w_headEnd = w_part.indexOf("\r\n\r\n");
                if (w_headEnd < 0)
                    continue;
                String w_head = w_part.substring(0, w_headEnd);
                String w_data = w_part.substring(w_headEnd + 4, Math.max(w_headEnd + 4, w_part.length() - 2));
                String w_name = headerValue(w_head, "name");
                String w_fileName = headerValue(w_head, "filename");
                if (w_name == null)
                    continue;
                byte[] w_bytes = w_data.getBytes(StandardCharsets.ISO_8859_1);
                if (w_fileName != null) {
                    m_files.put(w_name, w_bytes);
                    m_fileNames.put(w_name, w_fileName);
                } else {
                    m_fields.put(w_name, new String(w_bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String headerValue(String p_head, String p_key)
        {
            int w_at = p_head.indexOf("; " + p_key + "=\"");
            if (w_at < 0)
                return null;
            int w_start = w_at + p_key.length() + 4;
            return p_head.substring(w_start, p_head.indexOf('"', w_start));
        }

        /** A text field; missing is bad input. */
        public String s(String p_name) throws Fail
        {
            String w_value = m_fields.get(p_name);
            if (w_value == null)
                throw new Fail(BAD_INPUT);
            return w_value;
        }

        /** A whole-number field; missing or not a number is bad input. */
        public int i(String p_name) throws Fail
        {
            try {
                return Integer.parseInt(s(p_name).trim());
            }
            catch (NumberFormatException ex) {
                throw new Fail(BAD_INPUT);
            }
        }

        public long l(String p_name) throws Fail
        {
            try {
                return Long.parseLong(s(p_name).trim());
            }
            catch (NumberFormatException ex) {
                throw new Fail(BAD_INPUT);
            }
        }

        /** A number field that must lie in p_min..p_max. */
        public int i(String p_name, int p_min, int p_max) throws Fail
        {
            int w_value = i(p_name);
            if (w_value < p_min || w_value > p_max)
                throw new Fail(BAD_INPUT);
            return w_value;
        }

        /** The active (not withdrawn, not suspended) user whose id the field holds; else NO_USER. */
        public State.User user(String p_name, State p_st) throws Fail
        {
            State.User w_user = p_st.find(i(p_name));
            if (w_user == null || w_user.state != 0)
                throw new Fail(NO_USER);
            return w_user;
        }

        public byte[] file(String p_name) throws Fail
        {
            byte[] w_bytes = m_files.get(p_name);
            if (w_bytes == null)
                throw new Fail(BAD_INPUT);
            return w_bytes;
        }

        public String fileName(String p_name)
        {
            return m_fileNames.get(p_name);
        }
    }
}
