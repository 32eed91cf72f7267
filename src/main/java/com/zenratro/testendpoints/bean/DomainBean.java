/*
 * Pairs a domain name with the number of the database serving it; both are set once in the
 * constructor and only read afterwards.
 */
package com.zenratro.testendpoints.bean;

public class DomainBean {
    private String domain;
    private int db;

    public DomainBean(String domain, int db){
        this.domain = domain;
        this.db = db;
    }

    public String getDomain() {
        return domain;
    }

    public int getDb() {
        return db;
    }
}
