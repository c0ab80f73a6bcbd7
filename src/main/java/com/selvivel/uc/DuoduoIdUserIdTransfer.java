/*
 * Maps between duoduoId and userId in both directions with a cache-aside pattern. Each lookup
 * tries the memcached node first, falls back to a mapped table query on a miss, and stores a found
 * value back. The node may be null, in which case every lookup goes straight to the database.
 */
package com.selvivel.uc;

import com.selvivel.common.db.DbException;
import com.selvivel.common.db.PjaTableMapOutput;
import com.selvivel.common.db.TableMapperHelper;
import com.selvivel.common.mc.MemcachedNode;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * User Center 独立db使用的记录duoduoId到userId的对应关系
 */
public class DuoduoIdUserIdTransfer {
	
	/**
	 * memcached池的名字，应该跟配置里一致
	 */
	private static final String DUODUO_ID_TO_USER_ID_MC_NAME = "duoduoId2userId";
	private static final String SELECT_USER_ID_BY_DUODUO_ID = "select UserId from T_DuoduoId2UserId%s where DuoduoId = ?";
	
	/**
	 * Both statements leave a %s directly after the table name and are handed to the table mapper
	 * as templates.
	 */
	private static final String SELECT_DUODUO_ID_BY_ID = "select DuoduoId from " + DuoduoIdUserIdTransfer.USER_INFO_TABLE_NAME + "%s where UserId = ?";
	
	public static final String USER_INFO_TABLE_NAME = "U_UserInfo";
	
	private static final MemcachedNode duoduoId2UserIdMcNode = MemcachedNode.getMcNode(DuoduoIdUserIdTransfer.DUODUO_ID_TO_USER_ID_MC_NAME, false);
	private static final String USERID_TO_DUODUOID_KEY_PATTERN = "u2d_%s";
	private static final String DUODUOID_TO_USERID_KEY_PATTERN = "d2u_%s";
	
	public static Integer queryUserIdByDuoduoId(final String duoduoId) throws DbException {
		// Only digits pass: null, empty or signed values such as -5 are rejected before any cache
		// or database access.
		if (!NumberUtils.isDigits(duoduoId)) throw new IllegalArgumentException(String.format("Illegal duoduoId:%s", duoduoId));
		String mcKey = null;
		Integer userId = null;
		if (duoduoId2UserIdMcNode != null) {
			// For example, duoduoId 123 gives the key d2u_123, while the reverse lookup uses the
			// u2d_ prefix.
			mcKey = String.format(DUODUOID_TO_USERID_KEY_PATTERN, duoduoId);
			userId = (Integer)duoduoId2UserIdMcNode.get(mcKey);
		}
		
		if (userId == null) {
			PjaTableMapOutput tmo = TableMapperHelper.getInstance().map(duoduoId, 
					"pja", "T_DuoduoId2UserId", SELECT_USER_ID_BY_DUODUO_ID);
			userId = tmo.executeScalarInt(duoduoId);
			// A missing row is returned as null without being cached, so later calls query the
			// database again.
			if (userId == null) return null;
			if (duoduoId2UserIdMcNode != null) {
				duoduoId2UserIdMcNode.set(mcKey, userId);
			}
		}
		return userId;
	}
	
	public static String queryDuoduoIdByUserId(int userId) throws DbException {
		// Zero and negative ids are rejected before any cache or database access.
		if (userId <= 0) throw new IllegalArgumentException("userId should >0, userId:" + userId);
		
		String mcKey = null;
		String duoduoId = null;
		
		if (duoduoId2UserIdMcNode != null) {
			mcKey = String.format(USERID_TO_DUODUOID_KEY_PATTERN, userId);
			duoduoId = (String)duoduoId2UserIdMcNode.get(mcKey);
		}
		
		if (duoduoId == null) {
			PjaTableMapOutput tmo = TableMapperHelper.getInstance().map(userId, 
					"pja", USER_INFO_TABLE_NAME, SELECT_DUODUO_ID_BY_ID);
			duoduoId = tmo.executeScalarString(userId);
			if (duoduoId == null) return null;
			if (duoduoId2UserIdMcNode != null) {
				duoduoId2UserIdMcNode.set(mcKey, duoduoId);
			}
		}
		return duoduoId;
	}
}
