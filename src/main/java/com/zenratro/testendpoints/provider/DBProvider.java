/*
 * Holds the in-memory rotation of databases that the HTTP handlers read and the scheduled job
 * changes. It starts with ids 1 to 3, and each updateList call adds or removes one id. All public
 * methods synchronize on this one instance, so a toggle never interleaves with a read.
 */
package com.zenratro.testendpoints.provider;

import com.zenratro.testendpoints.bean.DBBean;
import com.zenratro.testendpoints.bean.DomainBean;
import com.zenratro.testendpoints.exceptions.DBException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DBProvider {
    /**
     * Holds only ids 1 to 4, each at most once, in ascending id order.
     */
    List<DBBean> dbs = new ArrayList<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(DBProvider.class);

    @Autowired
    public DBProvider(){
        for (int i = 1; i < 4; i++) {
            dbs.add(new DBBean(i));
        }
    }

    public synchronized List<DBBean> getDbs() throws DBException {
        LocalTime localTime = LocalTime.now();
        // At minutes 00, 05, …, 55 of each hour, every call fails for that whole minute.
        if(localTime.getMinute()%5==0){
            throw new DBException("Is time for an error");
        }
        // Returns a copy, so a response never sees updateList mid-change.
        return new ArrayList<>(dbs);
    }

    public synchronized void updateList(){
        LOGGER.info("Updating");
        Random r = new Random();
        // picks a db id from 1 to 4 and toggles it in or out of rotation
        int id = r.nextInt(4) + 1;
        // A present id is removed and a missing one is appended, so repeated runs move ids in and
        // out.
        DBBean dbBean = dbs.stream().filter(dbBean1 -> dbBean1.getId() == id).findFirst().orElse(null);
        if(dbBean != null){
            LOGGER.info(id+" taken out of rotation");
            dbs.remove(dbBean);
        } else {
            dbs.add(new DBBean(id));
            LOGGER.info(id+" added");
            // Re-sorting after the append keeps the ascending order that getDbs returns.
            Collections.sort(dbs,Comparator.comparingInt(DBBean::getId));
        }
    }

    public synchronized DomainBean getDBForDomain(String domain) throws NoSuchAlgorithmException, DBException {
        LOGGER.info("Checking domain db for "+domain);
        String md5 = getMD5(domain);
        // The hex characters' code points are summed and folded into 1..4; for example, a sum of
        // 2001 gives 2001 % 4 = 1, which is id 2.
        int value = 1 + md5.chars().sum() % 4;

        DBBean dbBean = dbs.stream().filter(dbBean1 -> dbBean1.getId() == value).findFirst().orElse(null);
        if(dbBean == null){
            // The mapping is fixed, so this domain keeps failing until updateList adds its id
            // back.
            throw new DBException(String.format("DB %d unavailable, check later", value));
        }

        return new DomainBean(domain,value);
    }

    private String getMD5(String data) throws NoSuchAlgorithmException {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b:digest) {
                // Masking with 0xff turns a signed byte into 0..255, so negative bytes don't get
                // an ffffff prefix.
                sb.append(Integer.toHexString(b & 0xff));
            }

            return sb.toString();
    }
}
