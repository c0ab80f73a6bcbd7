/*
 * Starts the server command service on port 19991 with ServerCommandServiceImpl and sends a
 * command for testapp through ServerCommandHelper. It checks that the one registered server
 * answers and that shutting down removes its RMI_Server row.
 */
package com.selvivel.common.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.common.data.MapData;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.result.Result;
import com.selvivel.config.reader.ConfigReaderManager;

import java.util.List;

import org.junit.Test;

public class ServerCommandTest {

    @Test
    public void registersTheServerAndRunsACommandOnEveryServerOfTheApp() throws Exception {
        TestEnv.init();
        // Clearing earlier rows makes the single server registered in this run the only target, so
        // exactly one result is expected.
        PjaDbManager.getDb("pja").executeCommand("delete from RMI_Server where AppName = 'testapp'", new Object[0]);
        ConfigReaderManager.getSimpleReader().setValue("ServerCommandService", ServerCommandServiceImpl.class.getName());
        ConfigReaderManager.getSimpleReader().setValue("ServerPort", "19991");
        ServerCommanServiceStarter.start();
        try {
            ServerCommand command = new ServerCommand();
            command.setAppName("testapp");
            command.setId(7);
            // the service starts in the background
            List<Result<MapData>> results = ServerCommandHelper.getInstace().execute(command);
            // Retries every 100 ms, for up to about ten seconds, until the first result succeeds.
            for (int i = 0; i < 100 && (results.isEmpty() || !results.get(0).isSuccess()); i++) {
                Thread.sleep(100);
                results = ServerCommandHelper.getInstace().execute(command);
            }
            assertEquals(1, results.size());
            assertTrue(results.get(0).isSuccess());
        } finally {
            // Shutting down in finally frees the port even when an assertion above fails.
            ServerCommanServiceStarter.shutDown();
        }
        // The test expects the server's registration to be gone after shutdown.
        assertEquals(Integer.valueOf(0), PjaDbManager.getDb("pja").executeScalarInt(
                "select count(*) from RMI_Server where AppName = 'testapp'", new Object[0]));
    }
}
