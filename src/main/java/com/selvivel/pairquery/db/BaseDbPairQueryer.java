/*
 * Implements the plain key-value and hash operations of PairQueryer over database rows, one row
 * per key, found by the primaryKeyColumn value. A plain value lives in the PairQueryValue column,
 * while hash fields map directly to columns of the same row. Each operation builds a filter on the
 * key column, either equality for one key or membership for several. It asks the subclass's map
 * method for the executor that serves those keys and runs one select, delete or upsert through it.
 * Exceptions are logged and returned as an EXCEPTION result code instead of propagating, so
 * callers must check the code.
 */
package com.selvivel.pairquery.db;

import com.selvivel.common.db.ScalarResultBuilder;
import com.selvivel.common.result.Result;
import com.selvivel.common.result.ResultCode;
import com.selvivel.pairquery.core.PairQueryer;
import com.selvivel.query.db.BasicFilter;
import com.selvivel.query.db.BooleanFilter;
import com.selvivel.query.db.DbQueryExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseDbPairQueryer extends PairQueryer {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseDbPairQueryer.class);
    /**
     * Column holding the value of a plain key; set, mset, get and mget touch only this column and
     * the key column.
     */
    private static final String DEFAULT_COLUMN = "PairQueryValue";
    /**
     * Column identifying a row; every filter and every insert uses it, and multi-row results are
     * matched back to keys through its value.
     */
    private final String primaryKeyColumn;

    protected BaseDbPairQueryer(String primaryKeyColumn) {
        this.primaryKeyColumn = primaryKeyColumn;
    }

    @Override
    public Result<Boolean> exists(String key) {
        Boolean value = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, key), BooleanFilter.Occur.MUST);
        try {
            // On exception value stays null and rc carries the error, so a null value never means
            // the row is missing.
            value = map(key).isRecordExist(filter);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, value);
    }

    @Override
    public ResultCode set(String key, String value) {
        // A single put goes through mset, so set and mset share one upsert path and one error
        // handling.
        return mset(Collections.singletonMap(key, value));
    }

    @Override
    public Result<String> get(String key) {
        String value = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, key), BooleanFilter.Occur.MUST);
        Collection<String> fields = Collections.singletonList(DEFAULT_COLUMN);
        try {
            Map<String, String> fieldValues = map(key).select(filter, fields, ScalarResultBuilder.stringMapBuilder);
            // When select returns null the value is null and rc is still SUCCESS, so a missing key
            // is reported as a null value rather than an error.
            value = fieldValues == null ? null : fieldValues.get(DEFAULT_COLUMN);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, value);
    }

    @Override
    public ResultCode del(String key) {
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, key), BooleanFilter.Occur.MUST);
        try {
            // rc depends only on whether delete throws, not on how many rows it removed.
            map(key).delete(filter);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return rc;
    }

    @Override
    public ResultCode mset(Map<String, String> keyValues) {
        // Each failing key overwrites rc, so the loop still tries every remaining key and the
        // result carries the exception of the last key that failed.
        ResultCode rc = ResultCode.SUCCESS;
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Map<String, Object> updateFieldValues = new HashMap<>();
            updateFieldValues.put(DEFAULT_COLUMN, value);
            // Insert values are the update values plus the key column, so a new row gets its key
            // while an existing row only has its value column rewritten.
            Map<String, Object> insertFieldValues = new HashMap<>(updateFieldValues);
            insertFieldValues.put(primaryKeyColumn, key);
            BooleanFilter filter = createFilter(primaryKeyColumn, key);
            try {
                // Each key is upserted separately through map(key), so keys can go to different
                // executors; three entries make three calls.
                map(key).updateOrInsert(filter, updateFieldValues, insertFieldValues);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                rc = new ResultCode(ResultCode.EXCEPTION, e);
            }
        }
        return rc;
    }

    @Override
    public Result<Map<String, String>> mget(Collection<String> keys) {
        Map<String, String> values = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        // A membership filter on the whole key collection fetches all keys in one query.
        filter.add(new BasicFilter(primaryKeyColumn, keys), BooleanFilter.Occur.MUST);
        Collection<String> fields = new ArrayList<>();
        // The key column is selected as well so each returned row can be matched back to its key.
        fields.add(primaryKeyColumn);
        fields.add(DEFAULT_COLUMN);
        try {
            // Offset 0 with Integer.MAX_VALUE as the limit asks for every matching row.
            List<Map<String, String>> fieldValueList = map(keys).selectList(filter, fields, 0, Integer.MAX_VALUE, ScalarResultBuilder.stringMapBuilder);
            for (Map<String, String> fieldValue : fieldValueList) {
                // The map is created only on the first row, so when no key has a row the result is
                // null rather than empty, and keys without a row are simply absent.
                if (values == null) {
                    values = new HashMap<>();
                }
                values.put(fieldValue.get(primaryKeyColumn), fieldValue.get(DEFAULT_COLUMN));
            }
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, values);
    }

    @Override
    public ResultCode mdel(Collection<String> keys) {
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, keys), BooleanFilter.Occur.MUST);
        try {
            // All keys are removed with one delete through the executor chosen for the whole
            // collection.
            map(keys).delete(filter);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return rc;
    }

    @Override
    public ResultCode hset(String key, String field, String value) {
        // A single field goes through hmset, so both share one upsert.
        return hmset(key, Collections.singletonMap(field, value));
    }

    @Override
    public ResultCode hmset(String key, Map<String, String> fieldValues) {
        ResultCode rc = ResultCode.SUCCESS;
        Map<String, Object> updateFieldValues = new HashMap<>();
        for (Map.Entry<String, String> entry : fieldValues.entrySet()) {
            updateFieldValues.put(entry.getKey(), entry.getValue());
        }
        Map<String, Object> insertFieldValues = new HashMap<>(updateFieldValues);
        // The key column is added only to the insert values, so an update rewrites the given
        // fields and never the key.
        insertFieldValues.put(primaryKeyColumn, key);
        BooleanFilter filter = createFilter(primaryKeyColumn, key);
        try {
            // One upsert writes all fields together; a newly inserted row holds only these columns
            // besides the key.
            map(key).updateOrInsert(filter, updateFieldValues, insertFieldValues);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return rc;
    }

    @Override
    public Result<String> hget(String key, String field) {
        String value = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, key), BooleanFilter.Occur.MUST);
        Collection<String> fields = Collections.singletonList(field);
        try {
            Map<String, String> fieldValues = map(key).select(filter, fields, ScalarResultBuilder.stringMapBuilder);
            value = fieldValues.get(field);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, value);
    }

    @Override
    public Result<Map<String, String>> hgetAll(String key) {
        Map<String, String> values = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, key), BooleanFilter.Occur.MUST);
        try {
            // No field list is passed, so the map holds whatever columns the executor returns for
            // the row.
            values = map(key).select(filter, ScalarResultBuilder.stringMapBuilder);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, values);
    }

    @Override
    public Result<Map<String, String>> hmget(String key, Collection<String> fields) {
        Map<String, String> values = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, key), BooleanFilter.Occur.MUST);
        try {
            // Only the listed columns are requested; unlike mhmget, the key column is not added.
            values = map(key).select(filter, fields, ScalarResultBuilder.stringMapBuilder);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, values);
    }

    @Override
    public Result<Map<String, Map<String, String>>> mhgetAll(Collection<String> keys) {
        Map<String, Map<String, String>> values = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, keys), BooleanFilter.Occur.MUST);
        try {
            // Rows come back without a field list; convert needs the key column in every row, and
            // a row without it turns the whole call into EXCEPTION.
            List<Map<String, String>> valueList = map(keys).selectList(filter, 0, Integer.MAX_VALUE, ScalarResultBuilder.stringMapBuilder);
            values = convert(keys, valueList);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, values);
    }

    @Override
    public Result<Map<String, Map<String, String>>> mhmget(Collection<String> keys, Collection<String> fields) {
        Map<String, Map<String, String>> values = null;
        ResultCode rc;
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, keys), BooleanFilter.Occur.MUST);
        // The key column is added to the fields so convert can match each row to its key.
        fields = addPrimaryKeyField(fields);
        try {
            List<Map<String, String>> valueList = map(keys).selectList(filter, fields, 0, Integer.MAX_VALUE, ScalarResultBuilder.stringMapBuilder);
            values = convert(keys, valueList);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        return new Result<>(rc, values);
    }

    /**
     * Adds the key column to the given collection in place and returns that same collection, so
     * the argument must be modifiable; a collection already holding the column is left as is.
     */
    private Collection<String> addPrimaryKeyField(Collection<String> fields) {
        if (!fields.contains(primaryKeyColumn)) {
            fields.add(primaryKeyColumn);
        }
        return fields;
    }

    /**
     * Seeds every requested key with null, then puts each row under its key column value. For keys
     * a and b where only a has a row, the result is a mapped to its row and b to null. A returned
     * row whose key was not requested still gets its own entry.
     */
    private Map<String, Map<String, String>> convert(Collection<String> keys, List<Map<String, String>> valueList) {
        Map<String, Map<String, String>> values = new HashMap<>();
        for (String key : keys) {
            values.put(key, null);
        }
        for (Map<String, String> fieldValue : valueList) {
            values.put(getPrimaryKey(fieldValue), fieldValue);
        }
        return values;
    }

    private String getPrimaryKey(Map<String, String> fieldValue) {
        String key = fieldValue.get(primaryKeyColumn);
        // Throwing here inside the callers' try blocks makes the whole multi-get return EXCEPTION
        // with null values.
        if (key == null) {
            throw new RuntimeException("Can't get primary key from fieldValue! fieldValue=" + fieldValue);
        }
        return key;
    }

    @Override
    public Result<Long> hincr(String key, String field, int increment, int defaultValue) {
        Long value = null;
        ResultCode rc;
        Collection<String> fields = Collections.singletonList(field);
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(primaryKeyColumn, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, key), BooleanFilter.Occur.MUST);
        Map<String, Integer> fieldIncrements = new HashMap<>();
        fieldIncrements.put(field, increment);
        Map<String, Object> insertFieldValues = new HashMap<>();
        insertFieldValues.put(primaryKeyColumn, key);
        insertFieldValues.put(field, defaultValue);
        try {
            Map<String, String> fieldValues = map(key).select(filter, fields, ScalarResultBuilder.stringMapBuilder);
            String valueStr = fieldValues == null ? null : fieldValues.get(field);
            // The current value is read first only to compute the returned number; a missing row
            // or column counts as 0.
            if (valueStr == null) {
                value = 0L;
            } else {
                // A stored value that is not a whole number throws here before incrOrInsert runs,
                // so nothing is incremented and the result is EXCEPTION with a null value.
                value = Long.parseLong(valueStr);
            }
            // fieldIncrements adds increment to the existing field, while insertFieldValues
            // creates the row with defaultValue in that field when no row matches.
            map(key).incrOrInsert(filter, fieldIncrements, insertFieldValues);
            rc = ResultCode.SUCCESS;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            rc = new ResultCode(ResultCode.EXCEPTION, e);
        }
        // The returned value is the value read plus increment, as the Redis engine returns, and is
        // not the stored defaultValue on insert. For example, stored 5 with increment 3 returns 8,
        // and a missing row returns 3.
        return new Result<>(rc, value == null ? null : value + increment);
    }

    /**
     * Subclasses return the executor serving one key; every single-key operation goes through this
     * overload.
     */
    protected abstract DbQueryExecutor map(String mapKey);
    /**
     * Executor for a whole key collection; multi-key reads and deletes issue one query through it.
     */
    protected abstract DbQueryExecutor map(Collection<String> mapKeys);

    /**
     * Builds the same equality filter other methods build inline; the two upsert paths use it.
     */
    private BooleanFilter createFilter(String field, Object value) {
        BooleanFilter filter = new BooleanFilter();
        filter.add(new BasicFilter(field, BasicFilter.RELATIONAL_OPERATOR.EQUIVALENT, value), BooleanFilter.Occur.MUST);
        return filter;
    }
}
