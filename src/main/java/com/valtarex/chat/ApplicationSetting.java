package com.valtarex.chat;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valtarex.chat.data.DbManager;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.xmpp.XmppEndPoint;

/**
 * The application object: it holds the signed-in user and the one instance of each service the
 * screens share (server client, local database, XMPP end point, image loader).
 */
public class ApplicationSetting extends Application
{
    /**
     * Base URL of the app's server, without a trailing slash. It comes from the server_url setting.
     */
    public static String URL;
    /**
     * Base of MessageFragment.GoogleTranslatorTask's request. It comes from the translate_url setting.
     */
    public static String TRANSLATE_URL;
    /**
     * The package name. The FileProvider authority is DEBUG_MAIN_TAG + ".provider".
     */
    public static String DEBUG_MAIN_TAG = "com.valtarex.chat";

    private UserInfo m_Me = null;
    private Net m_Web = null;
    private DbManager m_DbManager = null;
    private XmppEndPoint m_XmppEndPoint = null;
    private ImageLoader m_ImageLoader = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        URL = getString(R.string.server_url);
        TRANSLATE_URL = getString(R.string.translate_url);
    }

    /**
     * Always the same object, so callers may change its fields and then save it.
     */
    public UserInfo getMe()
    {
        if(m_Me == null)
            m_Me = UserInfo.load(this);
        return m_Me;
    }

    public Net getWeb()
    {
        if(m_Web == null)
            m_Web = new Net();
        return m_Web;
    }

    public DbManager getDbManager()
    {
        if(m_DbManager == null)
            m_DbManager = new DbManager(this);
        return m_DbManager;
    }

    public XmppEndPoint getXmppEndPoint()
    {
        if(m_XmppEndPoint == null)
            m_XmppEndPoint = new XmppEndPoint(this);
        return m_XmppEndPoint;
    }

    public ImageLoader getImageLoader()
    {
        if(m_ImageLoader == null)
        {
            RequestQueue w_queue = Volley.newRequestQueue(this);
            m_ImageLoader = new ImageLoader(w_queue, new ImageLoader.ImageCache()
            {
                private final LruCache<String, Bitmap> m_cache = new LruCache<String, Bitmap>(40);

                @Override
                public Bitmap getBitmap(String p_url)
                {
                    return m_cache.get(p_url);
                }

                @Override
                public void putBitmap(String p_url, Bitmap p_bitmap)
                {
                    m_cache.put(p_url, p_bitmap);
                }
            });
        }
        return m_ImageLoader;
    }
}
