// Stand-in for the vendor's afinal addition net.tsz.afinal.db.sqlite.ObjectJson (not served by any
// registry): only the members this SDK calls, backed by Gson.
package net.tsz.afinal.db.sqlite;

import com.google.gson.Gson;

import java.io.Serializable;

public class ObjectJson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson's JsonSyntaxException reaches the caller on bad text.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
