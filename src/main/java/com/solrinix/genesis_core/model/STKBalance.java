package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** A stock balance of one warehouse; StkMaster holds a list of them. */
public class STKBalance implements Serializable {
}
