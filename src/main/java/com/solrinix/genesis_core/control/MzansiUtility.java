package com.solrinix.genesis_core.control;

/** Card-terminal helper that GLOBAL_SESSION creates at start; this app calls nothing on it. */
public class MzansiUtility {
}
