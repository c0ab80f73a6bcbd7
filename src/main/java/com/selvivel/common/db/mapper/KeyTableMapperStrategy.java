/*
 * Maps a key to its partition table and lists every partition table of a prefix.
 */
package com.selvivel.common.db.mapper;

import java.util.List;

public interface KeyTableMapperStrategy {
  KeyTableMapperResult mapKey(String key, String tablePrefix);

  List<KeyTableMapperResult> getAllPartTable(String partDbPrefix, String tablePrefix);
}
