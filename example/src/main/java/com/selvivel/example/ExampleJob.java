package com.selvivel.example;

import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.job.JobBase;

/**
 * A short job for CustomStarter: logs its arguments and how many pagelets the example defines.
 */
public class ExampleJob extends JobBase {

    /**
     * Prints the arguments, then the number of BigpipePagelet rows whose AppName is "example".
     */
    @Override
    public void doJob(String[] args) throws Exception {
        log("example job arguments: " + String.join(" ", args));
        // getDb returns null when no db named pja is configured, and this call then throws
        // NullPointerException.
        Long pagelets = PjaDbManager.getDb("pja").executeScalarLong(
                "select count(*) from BigpipePagelet where AppName = ?", new Object[] { "example" });
        log("example pagelets: " + pagelets);
    }
}
