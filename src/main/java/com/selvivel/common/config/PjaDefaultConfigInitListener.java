/*
 * Servlet lifecycle hook. On startup it loads the configuration readers from the file named by the
 * ConfigInitFilePath context parameter. It then runs an AutoRunManager for the AutoRunPackageName
 * package and starts ServerCommanServiceStarter. On shutdown it stops the auto-run manager, runs
 * the registered shutdown hooks, then shuts the service starter down.
 */
package com.selvivel.common.config;

import com.selvivel.common.rmi.ServerCommanServiceStarter;
import com.selvivel.common.scheduled.AutoRunManager;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.LoggerFactory;

public class PjaDefaultConfigInitListener implements ServletContextListener
{

    private final static String CONFIG_INIT_FILEPATH_PARAM_KEY = "ConfigInitFilePath";
    private AutoRunManager am;
    
    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    public void contextDestroyed(ServletContextEvent event)
    {
        // am is null when AutoRunManager construction failed at startup. Each teardown step
        // catches its own exception so the later steps still run.
        if(am != null)
        {
            try { am.stop(); } catch (Exception e) { e.printStackTrace(); LoggerFactory.getLogger(PjaDefaultConfigInitListener.class); }
        }
        
        try{ PjaDefaultConfigInitializer.destroy(); } catch (Exception e) { e.printStackTrace();LoggerFactory.getLogger(PjaDefaultConfigInitListener.class);}
        
        ServerCommanServiceStarter.shutDown();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent event)
    {
        String configFilePath = event.getServletContext().getInitParameter(CONFIG_INIT_FILEPATH_PARAM_KEY);
        // Configuration is loaded before the auto-run tasks and services start. A failure here
        // propagates and aborts startup, whereas auto-run failures are only printed.
        PjaDefaultConfigInitializer.init(configFilePath);
        try
        {
            String packageName = event.getServletContext().getInitParameter("AutoRunPackageName");
            am = new AutoRunManager(packageName);
            am.run();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            LoggerFactory.getLogger(PjaDefaultConfigInitListener.class);
        }
        ServerCommanServiceStarter.start();
    }
}
