package com.selvivel.common.mc;

/**
 * 日操作管理器
 *
 */
public class DailyOperationManager {

		private static final String MC_NODE_NAME = "daily";
		/**
		 * For example, id 42 and "PublishPost" give the key pja_daily_42_PublishPost. The key
		 * holds no date, so the daily reset depends on how the node's entries expire.
		 */
		private static final String MC_KEY_PATTERN = "pja_daily_%s_%s";
		
		public static final DailyOperationManager INSTANCE = new DailyOperationManager();
		
		private DailyOperationManager(){
			
		}
		
		/**判断id今天是否做过operationKey定义的操作
		 * @param id
		 * @param operationKey 
		 */
		public boolean hasOperation(Object id, String operationKey){
			return getOperationCount(id, operationKey) > 0;
		}
		
		/**当天做此操作的次数
		 * @param id
		 * @param operationKey
		 * @return
		 */
		public long getOperationCount(Object id, String operationKey){
			long count = getMcNode().getCounter(generateMcKey(id, operationKey));
			// getCounter gives -1 for a key that is absent, which counts as zero operations.
			if(count == -1L){
				count = 0L;
			}
			return count;
		}
		
		/**对指定ID操作
		 * @param id     操作ID
		 * @param operationKey   操作类型
		 */
		public void operate(Object id, String operationKey){
			increaseOperation(id, operationKey);
		}

		/**对指定ID 进行操作次数增加1
		 * @param id     操作ID, 如发帖则是userId
		 * @param operationKey   操作类型，如发帖PublishPost
		 */
		public void increaseOperation(Object id, String operationKey){
			increaseOperation(id, operationKey, 1);
		}
		
		/**对指定ID 进行操作次数增加
		 * @param id     操作ID， 如发帖则是userId
		 * @param operationKey   操作类型，如发帖PublishPost
		 */
		public void increaseOperation(Object id, String operationKey, int incrementCount){
			
			getMcNode().addOrIncr(generateMcKey(id, operationKey), incrementCount);
		}
		
		private String generateMcKey(Object id, String originalKey){
			return String.format(MC_KEY_PATTERN, id, originalKey);
		}

		/**
		 * This throws IllegalArgumentException when no node named "daily" has been created.
		 */
		private MemcachedNode getMcNode(){
			return MemcachedNode.getMcNode(MC_NODE_NAME);
		}


}
