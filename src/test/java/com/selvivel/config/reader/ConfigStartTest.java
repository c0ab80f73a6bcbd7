/*
 * Checks the simple config reader that TestEnv loads. It covers lookup by name, values taken from
 * sections and substitutions, typed and defaulted getters, list and prefix lookups, and the server
 * id. It also checks that when several files are given, later files override keys from earlier
 * ones.
 */
package com.selvivel.config.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.selvivel.TestEnv;
import com.selvivel.common.config.PjaDefaultConfigInitializer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigStartTest {

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.init();
    }

    @Test
    public void readsSectionsSubstitutionsAndTypedValues() {
        ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
        // The simple reader is also registered under the name config-simple.
        assertSame(reader, ConfigReaderManager.getReaderByName("config-simple"));
        assertEquals("fromDomain", reader.getValueStr("domainKey"));
        assertEquals("base", reader.getValueStr("shadowed"));
        assertEquals("http://127.0.0.1:8080/svc", reader.getService("serviceUrl"));
        // references to references resolve in any order, and a backslash is copied as is
        assertEquals("C:\\app\\logs", reader.getValueStr("refUp2"));
        assertEquals("C:\\app\\logs", reader.getValueStr("refDown1"));
        // getIntegerWithException is expected to parse the configured value rather than fall back
        // to a default.
        assertEquals(2, reader.getIntegerWithException("part_db_count"));
        // A missing key returns the given default, 7.
        assertEquals(7, reader.getValueInt("absent", 7));
        assertEquals(false, reader.isDev());
        // mc_list splits into four values, the same count as the memcached config entries checked
        // in the next test.
        assertEquals(4, reader.getValues("mc_list").length);
        // Seven keys in the test config start with the c3p0_ prefix.
        assertEquals(7, reader.getValues_Prefix("c3p0_").length);
        assertNull(ConfigReaderManager.getReaderByName("absent"));
    }

    @Test
    public void findsThisHostsServerIdInTheWorkDatabase() {
        assertEquals(TestEnv.SERVER_ID, ConfigReaderManager.getSimpleReader().getServerId());
        // The default initializer's memcached config has four entries, matching mc_list.
        assertEquals(4, PjaDefaultConfigInitializer.getPjaConfig().getMcConfig().size());
    }

    @Test
    public void laterFilesOverrideEarlierKeys() throws Exception {
        File override = File.createTempFile("override", ".xml");
        Files.write(override.toPath(), "<config-simple><parameter name=\"overridden\" value=\"second\"/></config-simple>".getBytes("UTF-8"));
        File first = File.createTempFile("first", ".xml");
        Files.write(first.toPath(), "<config-simple><parameter name=\"overridden\" value=\"first\"/></config-simple>".getBytes("UTF-8"));
        // Paths are joined with a semicolon in load order, so the override file, loaded second,
        // wins for the key that both files define.
        ConfigReaderManager.init(first.getPath() + ";" + override.getPath(), ConfigReader.CONFIG_INIT_READER_NAME);
        assertEquals("second", ConfigReaderManager.getSimpleReader().getValueStr("overridden"));
    }
}
