package com.selvivel.common.job;

/**
 * A job that logs its arguments, or fails when asked to.
 */
public class SampleJob extends JobBase {
    @Override
    public void doJob(String[] args) throws Exception {
        // Only a first argument of exactly "fail" throws; with no arguments the job logs an empty
        // list.
        if (args.length > 0 && args[0].equals("fail")) {
            throw new IllegalStateException("asked to fail");
        }
        log("sample job ran with " + String.join(",", args));
    }
}
