package com.selvivel.example;

import com.selvivel.common.job.CustomStarter;

/**
 * Runs CustomStarter with its arguments, after giving the JVM a java.version that the HBase 0.98
 * client of the monitor store can parse (it rejects Java 17's "17.0.x").
 */
public class ExampleJobStarter {

    public static void main(String[] args) {
        // Has to be set before CustomStarter.main starts the client that reads it.
        System.setProperty("java.version", "1.8.0_999");
        CustomStarter.main(args);
    }
}
