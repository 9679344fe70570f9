/*
 * Key names shared by the application table, its counter entry and sessions.
 */
package com.cj.live;

public interface LiveConst {

    public static final String LIVENAME = "cjlivesessioncounter";
    public static final String LIVECOUNTER = "cjlivesessionvalue";

}
