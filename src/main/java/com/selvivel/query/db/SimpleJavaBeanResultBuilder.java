/*
 * Maps one JDBC result row to an instance of a given bean class.
 * ScalarResultBuilder.objectMapBuilder turns the row into a map, and BeanGenerateFacade fills a
 * new clazz instance from that map. SimpleConvertor is used so that values are passed through
 * without conversion.
 */
package com.selvivel.query.db;

import com.selvivel.common.db.ResultObjectBuilder;
import com.selvivel.common.db.ScalarResultBuilder;
import com.selvivel.pairquery.core.BeanGenerateFacade;
import com.selvivel.pairquery.core.Convertor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * 专为SimpleJavaBean类型结果使用的结果对象生成器。
 *
 * @param <T> SimpleJavaBean实际类型
 */
public class SimpleJavaBeanResultBuilder<T> implements ResultObjectBuilder<T> {
    /**
     * Shared by all builder instances and created once when the class loads.
     */
    private static BeanGenerateFacade beanGenerateFacade = new BeanGenerateFacade();
    private static Convertor simpleConvertor = new SimpleConvertor();

    private Class<T> clazz;

    /**
     * 构造函数
     *
     * @param clazz 结果对象类型
     */
    public SimpleJavaBeanResultBuilder(Class<T> clazz) {
        this.clazz = clazz;
    }

     /*
     * (non-Javadoc)
     *
     * @see
     * com.selvivel.common.db.ResultObjectBuilder#build(java.sql.ResultSet)
     */
    @Override
    public T build(ResultSet rs) throws SQLException {
        Map<String, Object> entityFieldValueMap = ScalarResultBuilder.objectMapBuilder
            .build(rs);
        try {
            return beanGenerateFacade.generateBean(clazz,
                entityFieldValueMap, simpleConvertor);
        } catch (Exception e) {
            // Any failure from bean generation is rethrown unchecked, with its message and cause,
            // because build declares only SQLException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 不做实际转换，直接将源值强转为目标类型
     */
    public static class SimpleConvertor implements Convertor {
        @Override
        public boolean canConvert(Class<?> sourceType, Class<?> targetType) {
            // Accepts every pair of source and target types.
            return true;
        }

        @Override
        public <T> T convert(Object source, Class<T> targetType) {
            // The cast is unchecked because T is erased, so no type check happens in this method.
            return (T) source;
        }

    }
}
