/*
 * Application class whose onCreate adds nothing to WeApplication's own startup.
 */
package com.milatec.drink5.consumer;

import com.milatec.frame.config.WeApplication;

public class DrinkApplication extends WeApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
