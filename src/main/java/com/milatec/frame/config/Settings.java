package com.milatec.frame.config;

/**
 * Screen facts, set by WeApplication at start.
 */
public class Settings {
    /** Width of the display in pixels. */
    public static int displayWidth;
}
