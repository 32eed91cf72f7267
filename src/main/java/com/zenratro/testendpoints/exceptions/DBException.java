/*
 * Checked error raised for the timed outage and for unavailable databases.
 */
package com.zenratro.testendpoints.exceptions;

public class DBException extends Exception{
    public DBException(String error){
        super(error);
    }
}
