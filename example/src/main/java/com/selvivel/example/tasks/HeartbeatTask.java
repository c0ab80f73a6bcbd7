package com.selvivel.example.tasks;

import com.selvivel.common.scheduled.AutoRunable;
import com.selvivel.common.scheduled.RunAuto;

import org.slf4j.LoggerFactory;

/**
 * A scheduled task that the start listener runs every minute.
 */
@RunAuto(desc = "heartbeat", periodSecs = 60)
public class HeartbeatTask extends AutoRunable {

    @Override
    public void run() {
        // TaskCommand catches anything thrown here, so a failed run does not cancel the next one.
        LoggerFactory.getLogger(HeartbeatTask.class).info("example web app is alive");
    }
}
