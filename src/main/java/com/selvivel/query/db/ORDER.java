package com.selvivel.query.db;

/**
 * 排序关键词枚举
 */
public enum ORDER {
    /**
     * 倒序
     */
    desc,
    
    /**
     * 升序
     */
    asc;
    
    /**
    * 返回相反的一个结果
    * 
    * @return 当前是升序，则返回降序；当前是降序，则返回升序
    */
    public ORDER  reverse() {
       // Any value other than asc maps to asc, so this toggles between the two values.
       return  this == asc ? desc : asc;
   }

}
