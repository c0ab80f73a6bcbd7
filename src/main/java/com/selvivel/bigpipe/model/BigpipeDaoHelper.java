/*
 * Gives the model layer its shared database access. It has row builders that turn the current
 * ResultSet row into MapData and wrap it in a model object, and one query executor for each table
 * on the "pja" database. It also builds a filter that limits a query to one application.
 * PageletContainer pairs each executor with its matching builder when it loads the pagelet,
 * resource and tree node tables.
 */
package com.selvivel.bigpipe.model;

import com.selvivel.common.data.MapData;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ResultObjectBuilder;
import com.selvivel.common.db.ScalarResultBuilder;
import com.selvivel.query.db.BasicFilter;
import com.selvivel.query.db.BooleanFilter;
import com.selvivel.query.db.DbQueryExecutor;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 辅助类
 */
class BigpipeDaoHelper {
    /**
     * Each builder returns null instead of an empty object when the generic MapData builder yields
     * null for the row.
     */
    public static ResultObjectBuilder<Pagelet> pageletBuilder = 
            new ResultObjectBuilder<Pagelet>() {
        @Override
        public Pagelet build(ResultSet rs) throws SQLException {
            MapData mapData = ScalarResultBuilder.mapDataBuilder.build(rs);
            return mapData == null ? null : new DefaultPagelet(mapData);
        }
    };
    
    public static ResultObjectBuilder<PageletResource> pageletResourceBuilder = 
            new ResultObjectBuilder<PageletResource>() {
        @Override
        public PageletResource build(ResultSet rs) throws SQLException {
            MapData mapData = ScalarResultBuilder.mapDataBuilder.build(rs);
            return mapData == null ? null : new DefaultPageletResource(mapData);
        }
    };
    
    public static ResultObjectBuilder<DefaultPageletTreeNode> pageletTreeNodeBuilder = 
            new ResultObjectBuilder<DefaultPageletTreeNode>() {
        @Override
        public DefaultPageletTreeNode build(ResultSet rs) throws SQLException {
            MapData mapData = ScalarResultBuilder.mapDataBuilder.build(rs);
            return mapData == null ? null : new DefaultPageletTreeNode(mapData);
        }
    };
    
    /**
     * The executors are static fields created during class initialisation, so each one is bound to
     * its table once and shared by every caller.
     */
    public static DbQueryExecutor pageletTableExecutor = new SingleTableDbQueryExecutor(
            PjaDbManager.getDb("pja"), "BigpipePagelet");
    
    public static DbQueryExecutor pageletResourceTableExecutor = new SingleTableDbQueryExecutor(
            PjaDbManager.getDb("pja"), "BigpipePageletResource");
    
    public static DbQueryExecutor pageletTreeNodeTableExecutor = new SingleTableDbQueryExecutor(
            PjaDbManager.getDb("pja"), "BigpipePageletTreeNode");
    
    /**
     * Builds a filter with a single MUST clause, AppName equal to the argument, so only rows whose
     * AppName matches the given name pass.
     */
    public static BooleanFilter getAppNameFilter(String appName) {
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(BigepipeConstants.AppNameField, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, 
                appName), BooleanFilter.Occur.MUST);
        return filter;
    }
    
}
