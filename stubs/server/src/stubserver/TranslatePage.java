// Stand-in for the translate service MessageFragment.GoogleTranslatorTask asks (its URL is the
// translate_url setting): it answers in that service's JSON shape, with the text marked by the
// target language instead of translated.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class TranslatePage
{
    static void register(StubServer p_server)
    {
        // GET /language/translate/v2?key=...&target=LANG&q=TEXT
        p_server.get("/language/translate/v2", (ex, rest, st) -> {
            JsonObject w_out = new JsonObject();
            int w_status = 200;
            try {
                StubServer.Req w_req = new StubServer.Req(ex);
                JsonObject w_text = new JsonObject();
                w_text.addProperty("translatedText", "[" + w_req.s("target") + "] " + w_req.s("q"));
                JsonArray w_list = new JsonArray();
                w_list.add(w_text);
                JsonObject w_data = new JsonObject();
                w_data.add("translations", w_list);
                w_out.add("data", w_data);
            }
            catch (StubServer.Fail f) {
                w_status = 400;
                w_out.add("error", new JsonObject());
            }
            StubServer.send(ex, w_status, "application/json; charset=utf-8", w_out.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
