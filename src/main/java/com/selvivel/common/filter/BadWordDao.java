/*
 * Reads bad words, the characters to skip while matching and the parameter names to leave alone
 * from the "pja" database, and adds or updates a word's level. A word's levels are bits of one
 * integer column, so one word can sit at several levels: reads select with a one-bit mask, and
 * writes set or clear a single bit. Reads go through dbManager directly, and writes go through
 * executor, which is bound to the BadWords table.
 */
package com.selvivel.common.filter;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaDbManager;
import com.selvivel.common.db.ResultObjectBuilder;
import com.selvivel.common.db.ScalarResultBuilder;
import com.selvivel.common.utils.BitUtils;
import com.selvivel.query.db.DbAddOrUpdateQuery;
import com.selvivel.query.db.DbQueryUtils;
import com.selvivel.query.db.SingleTableDbQueryExecutor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class BadWordDao {

	private static final String BADWORD_TABLE_NAME = "BadWords";
	private final PjaDbManager dbManager;

	private final SingleTableDbQueryExecutor executor;
	
	public BadWordDao() {
		dbManager = PjaDbManager.getDb("pja");
		executor = new SingleTableDbQueryExecutor(dbManager, BADWORD_TABLE_NAME);
	}
	
	/**
	 * Each constant names a bit position in the level column, not a stored value: General is bit 0
	 * and UsernameForbidden is bit 3.
	 */
	public static enum BadWordLevel implements BitUtils.BitFlag{
		General (0),
		Illegal (1),
		Serious (2),
		UsernameForbidden (3);	
		private final int bitIndex;
		private BadWordLevel(int bitIndex){
			this.bitIndex = bitIndex;
		}
		@Override
		public int getBitIndex() {
			return bitIndex;
		}
	}

	private static final String SELECT_BADWORDS = "select BadWord from BadWords where level & ? != 0";
	public List<String> getAllBadWords(BadWordLevel badWordLevel) throws DbException {
		return dbManager.executeQuery_ObjectList(SELECT_BADWORDS, new Object[]{getInt(badWordLevel)}, ScalarResultBuilder.stringResultBuilder);
	}
	
	/**
	 * Turns a level into its one-bit mask. Serious has index 2, so the query is bound to 1 << 2 =
	 * 4.
	 */
	private static int getInt(BadWordLevel badWordLevel){
		return 1 << (badWordLevel.getBitIndex());
	}

	/**
	 * Only the first character of each OmitChar value is kept.
	 */
	private static final ResultObjectBuilder<Character> CharacterBuilder = new ResultObjectBuilder<Character>() {
		@Override
		public Character build(ResultSet rs) throws SQLException {
			String s = rs.getString("OmitChar");
			return s.charAt(0);
		}
	};
	private static final String SELECT_OMIT_CHARS = "select OmitChar from BadWordOmitChars;";	
	public List<Character> getAllOmitChars() throws DbException {
		return dbManager.executeQuery_ObjectList(SELECT_OMIT_CHARS, CharacterBuilder);
	}
	private static final String SELECT_OMIT_PARAMETERS  = "select Parameter from BadWordOmitParameter;";
	public List<String> getAllOmitParameters() throws DbException {
		return dbManager.executeQuery_ObjectList(SELECT_OMIT_PARAMETERS, ScalarResultBuilder.stringResultBuilder);
	}
	/**
	 * Builds a single add-or-update query. Its update part sets the flag's bit in the existing
	 * level, and its insert part supplies the word with a level built from 0 for a new row.
	 */
	public void addOrSetBadWordLevelFlagToOne(String badword, BitUtils.BitFlag bitFlag) throws DbException {
		DbAddOrUpdateQuery query = new DbAddOrUpdateQuery();
		DbQueryUtils.addUpdateBitIndexToOne(query, "level", bitFlag);
		query.addInsertField("BadWord", badword);
		query.addInsertField("level", BitUtils.setBitIndexToOne(bitFlag, 0));
		executor.addOrUpdate(query);
	}
	public void addOrSetBadWordLevelFlagToZero(String badword, BitUtils.BitFlag bitFlag) throws DbException {
		DbAddOrUpdateQuery query = new DbAddOrUpdateQuery();
		DbQueryUtils.addUpdateBitIndexToZero(query, "level", bitFlag);
		query.addInsertField("BadWord", badword);
		query.addInsertField("level", BitUtils.setBitIndexToZero(bitFlag, 0));
		executor.addOrUpdate(query);
	}
}
