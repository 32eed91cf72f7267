/*
 * Exposes the shared DBProvider over HTTP as two GET endpoints, each passing straight through and
 * letting the provider's checked exceptions leave the handler.
 */
package com.zenratro.testendpoints.controllers;

import com.zenratro.testendpoints.bean.DBBean;
import com.zenratro.testendpoints.bean.DomainBean;
import com.zenratro.testendpoints.exceptions.DBException;
import com.zenratro.testendpoints.provider.DBProvider;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DBController {
    private DBProvider dbProvider;

    @Autowired
    public DBController(DBProvider dbProvider){
        this.dbProvider = dbProvider;
    }

    /**
     * Lists the databases now in rotation; fails whenever the request falls in a minute divisible
     * by five.
     */
    @GetMapping("/getDatabases")
    public List<DBBean> getDBs() throws DBException {
        return this.dbProvider.getDbs();
    }

    /**
     * Maps the domain to a database id from 1 to 4 and fails if that id is out of rotation.
     */
    @GetMapping("/getDBForDomain/{domain}")
    public DomainBean getDomain(@PathVariable String domain) throws DBException, NoSuchAlgorithmException {
        return this.dbProvider.getDBForDomain(domain);
    }
}
