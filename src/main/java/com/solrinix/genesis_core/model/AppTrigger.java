/*
 * Holds one task request and its response: the document and stock codes it names, five free
 * parameters, request and response user, date and time, a response message and STATUS, all text
 * except RecID.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class AppTrigger implements Serializable {
    public String DOCNO, LINKCODE, PARAM_1, PARAM_2, PARAM_3, PARAM_4, PARAM_5, REQ_DATE, REQ_TIME, REQ_USER, RES_DATE, RES_MSG, RES_TIME, RES_USER, STATUS, STOCKCODE, TASK, TASK_ACTION, TXTP, CO, BRANCH;
    public int RecID;

    public AppTrigger() {
        DOCNO = LINKCODE = PARAM_1 = PARAM_2 = PARAM_3 = PARAM_4 = PARAM_5 = REQ_DATE = REQ_TIME = REQ_USER = RES_DATE = RES_MSG = RES_TIME = RES_USER = STATUS = STOCKCODE = TASK = TASK_ACTION = TXTP = CO = BRANCH = "";
        RecID = 0;
    }
}
