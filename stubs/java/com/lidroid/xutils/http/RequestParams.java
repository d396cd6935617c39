/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http), which no registry serves: the
 * body parameters of a request, text fields and files, in the order they were added.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

    /** One body parameter: value is a String or a File. */
    public static final class Param {
        public final String name;
        public final Object value;

        Param(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final List<Param> params = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        params.add(new Param(name, value));
    }

    public void addBodyParameter(String name, File file) {
        params.add(new Param(name, file));
    }

    public List<Param> getParams() {
        return Collections.unmodifiableList(params);
    }

    public boolean hasFile() {
        for (Param param : params) {
            if (param.value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
