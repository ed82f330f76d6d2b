/*
 * Looks up a url's first row in the cache table of the webviewCache database, returned as a
 * column-to-string map.
 */
package com.valvalio.appclient.aid;

import android.content.Context;

import java.util.Map;

public class WebCacheDb extends SQLiteBase {

    public WebCacheDb(Context context) {
        super(context, "webviewCache");
    }

    public Map selectCache(String url) {
    	String sql = "select * from cache where url = ?";
        return selectFirst(sql, new String[]{url});
    }

}
