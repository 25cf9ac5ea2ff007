/*
 * Holds three strings, head, desc and name, set once in the constructor and exposed only through
 * getters.
 */
package com.almedex.sgram;

public class ListItem {

    private String head;
    private String desc;
    private String name;
    private String id;

    public ListItem(String head, String desc,String name) {
        this.head = head;
        this.desc = desc;
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }
}
