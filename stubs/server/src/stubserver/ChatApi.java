// Stand-in for the app's server: chat extras (emoticons, file uploads).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ChatApi
{
    static void register(StubServer p_server)
    {
        p_server.api("getEmoticonList", (r, st) -> {
            JsonArray w_list = new JsonArray();
            for (String w_path : st.emoticons)
                w_list.add(st.abs(w_path));
            JsonObject w_out = new JsonObject();
            w_out.add("emoticons", w_list);
            return w_out;
        });
        // Keeps the file in memory; WebPages serves it back at the answered URL.
        p_server.api("uploadFile", (r, st) -> {
            int w_me = r.user("myid", st).id;
            r.i("kind");
            byte[] w_bytes = r.file("file");
            String w_name = String.valueOf(r.fileName("file")).replaceAll("[^A-Za-z0-9._-]", "_");
            String w_path = "/uploads/" + w_me + "_" + (st.uploads.size() + 1) + "_" + w_name;
            st.uploads.put(w_path, w_bytes);
            JsonObject w_out = new JsonObject();
            w_out.addProperty("fileurl", st.abs(w_path));
            return w_out;
        });
    }
}
