/*
 * Holds one database id, set only in the constructor and read through getId.
 */
package com.zenratro.testendpoints.bean;

public class DBBean {
    private int id;

    public DBBean(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
