/*
 * Holds the base address that each API request class prefixes to its paths.
 */
package com.milatec.drink5.consumer.config;

public class AppConfig {

    public final static String BASE_URL_DRINK5 = "https://api.example/index.php/";
}
