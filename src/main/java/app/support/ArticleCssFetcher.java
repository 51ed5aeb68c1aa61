/*
 * Downloads stylesheet text for an article on its own thread and caches it in shared preferences
 * under "article_css". Callers start it with start(); run() resolves the URL through ApiHelper,
 * and only a 200 reply with a non-blank body replaces the stored value.
 */
package app.support;

import app.common.DisplayUtil;

import http.ImageUrlBuilder;
import api.ApiHelper;
import util.ChatUtilsKt;

import android.content.SharedPreferences;

import com.zoho.livechat.android.utils.LiveChatUtil;

import java.net.HttpURLConnection;

public class ArticleCssFetcher extends Thread {

    private final String articleUrl;

    public ArticleCssFetcher(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = ImageUrlBuilder.createConnection(ApiHelper.buildUrl(articleUrl), true, true);
            // Both timeouts are 30 seconds; a timeout throws, is logged below, and leaves any
            // earlier cached CSS untouched.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);

            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                String css = ChatUtilsKt.readStreamAsString(conn.getInputStream());
                if (css.trim().length() > 0) {
                    if (DisplayUtil.getPreferences() != null) {
                        SharedPreferences.Editor editor = DisplayUtil.getPreferences().edit();
                        editor.putString("article_css", css.trim());
                        editor.apply();
                    }
                }
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }

}
