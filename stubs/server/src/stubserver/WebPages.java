// Stand-in for the app's server: the plain web pages WebViewActivity opens, the images the state
// names (small generated one-colour PNGs, no real art) and uploaded files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

final class WebPages
{
    static void register(StubServer p_server)
    {
        // Events for the user: the popups due now and the user's free raffle draws.
        p_server.get("/web/event/", (ex, rest, st) -> {
            State.User w_user = pageUser(ex, rest, st);
            if (w_user == null)
                return;
            StringBuilder w_body = new StringBuilder("<p>" + StubServer.esc(w_user.nickname) + ": " + w_user.raffle + " free draws left</p><ul>");
            for (State.Popup w_popup : st.duePopups())
                w_body.append("<li><a href=\"").append(StubServer.esc(w_popup.link)).append("\"><img src=\"")
                        .append(StubServer.esc(st.abs(w_popup.imgsrc))).append("\"></a> until ").append(w_popup.end).append("</li>");
            StubServer.sendHtml(ex, 200, "Events", w_body.append("</ul>").toString());
        });
        // The user's heart and coin history, newest first.
        p_server.get("/usehistory/heartlist/", (ex, rest, st) -> {
            State.User w_user = pageUser(ex, rest, st);
            if (w_user == null)
                return;
            SimpleDateFormat w_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            StringBuilder w_body = new StringBuilder("<p>Hearts: " + w_user.heart + ", coins: " + w_user.coin
                    + "</p><table><tr><th>Time</th><th>What</th><th>Hearts</th><th>Coins</th></tr>");
            for (int i = w_user.history.size() - 1; i >= 0; i--) {
                State.Use w_use = w_user.history.get(i);
                w_body.append("<tr><td>").append(w_format.format(new Date(w_use.time * 1000))).append("</td><td>").append(StubServer.esc(w_use.what))
                        .append("</td><td>").append(w_use.heart).append("</td><td>").append(w_use.coin).append("</td></tr>");
            }
            StubServer.sendHtml(ex, 200, "Heart history", w_body.append("</table>").toString());
        });
        // The user's questions and answers; the path goes on with "/qna_ui/l/0".
        p_server.get("/qna/get_qna_list/", (ex, rest, st) -> {
            State.User w_user = pageUser(ex, rest.split("/")[0], st);
            if (w_user == null)
                return;
            StringBuilder w_body = new StringBuilder("<dl>");
            for (State.Qna w_qna : st.qna)
                if (w_qna.userid == w_user.id)
                    w_body.append("<dt>").append(StubServer.esc(w_qna.question)).append("</dt><dd>")
                            .append(StubServer.esc(w_qna.answer.isEmpty() ? "Waiting for an answer" : w_qna.answer)).append("</dd>");
            StubServer.sendHtml(ex, 200, "Questions", w_body.append("</dl>").toString());
        });
        p_server.get("/images/", (ex, rest, st) -> {
            String w_path = "/images/" + rest;
            if (w_path.equals("/images/img/user_face_m.png"))
                StubServer.send(ex, 200, "image/png", png(new Color(0x4a78c8)));
            else if (w_path.equals("/images/img/user_face_f.png"))
                StubServer.send(ex, 200, "image/png", png(new Color(0xe07aa8)));
            else if (st.images.contains(w_path))
                StubServer.send(ex, 200, "image/png", png(new Color(0x808080 | (w_path.hashCode() & 0x7f7f7f))));
            else
                StubServer.send(ex, 404, "text/plain", new byte[0]);
        });
        p_server.get("/uploads/", (ex, rest, st) -> {
            byte[] w_bytes = st.uploads.get("/uploads/" + rest);
            if (w_bytes == null)
                StubServer.send(ex, 404, "text/plain", new byte[0]);
            else
                StubServer.send(ex, 200, rest.endsWith(".png") ? "image/png" : rest.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", w_bytes);
        });
    }

    /** The user a page's path names, or null after answering 404. */
    private static State.User pageUser(HttpExchange p_ex, String p_id, State p_st) throws IOException
    {
        State.User w_user = null;
        try {
            w_user = p_st.find(Integer.parseInt(p_id));
        }
        catch (NumberFormatException ex) {
        }
        if (w_user == null)
            StubServer.sendHtml(p_ex, 404, "Unknown user", "");
        return w_user;
    }

    /** A small PNG of one colour. */
    private static byte[] png(Color p_color) throws IOException
    {
        BufferedImage w_image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                w_image.setRGB(x, y, p_color.getRGB());
        ByteArrayOutputStream w_out = new ByteArrayOutputStream();
        ImageIO.write(w_image, "png", w_out);
        return w_out.toByteArray();
    }
}
