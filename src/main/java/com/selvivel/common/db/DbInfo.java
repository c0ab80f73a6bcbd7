/*
 * Groups connection settings with a start round index; round use is switched on only when more
 * than one connection is listed.
 */
package com.selvivel.common.db;

import java.util.ArrayList;

public class DbInfo
{
    public final int startRound;
    public final ArrayList<DbConnectionInfo> connections;
    public final boolean enableRound;

    public DbInfo(int startRound, ArrayList<DbConnectionInfo> connections)
    {
        this.startRound = startRound;
        this.connections = connections;
        this.enableRound = connections.size() > 1;
    }
}
