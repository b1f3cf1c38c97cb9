/*
 * Built from text fields, a boolean and two ints; the short constructor forwards to the full one
 * with null, null, 0 and 0 for the values it omits.
 */
package com.syteria.name.photo.editor.model;

public class ConfigInfo {

    public ConfigInfo(String name, String title, String text, String detail,
                      String extra, String note, boolean flag, int first, int second) {
    }

    public ConfigInfo(String name, String title, String text, String detail, boolean flag) {
        this(name, title, text, detail, null, null, flag, 0, 0);
    }
}
