/*
 * At second zero of every second minute, the Spring scheduler calls the provider's updateList,
 * which toggles one database id in or out of rotation.
 */
package com.zenratro.testendpoints.cron;

import com.zenratro.testendpoints.provider.DBProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class UpdateListCron {
    DBProvider dbProvider;

    @Autowired
    public UpdateListCron(DBProvider dbProvider){
        this.dbProvider = dbProvider;
    }

    @Scheduled(cron = "0 */2 * * * ?")
    public void updateList(){
        this.dbProvider.updateList();
    }
}
