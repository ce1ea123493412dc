/*
 * Builds an object from a string map by reflection. It instantiates the class with its no-argument
 * constructor, then converts the map value with each field's name to that field's type and assigns
 * it. Fields on the ignore list are skipped. A null map returns null, and any failure becomes a
 * DHException.
 */
package com.dh.paysdk.util;

import com.dh.paysdk.exception.DHException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.ObjectEntity;

public final class MapEntityConverter {
    /**
     * Map转换为成对象
     *
     * @throws com.dh.paysdk.exception.DHException
     */
    private static <T> T mapToEntity(Map<String, String> result, Class<T> clazz) throws DHException {
        T entity = null;
        if (result != null) {
            try {
                entity = clazz.newInstance();
                // Only the class's own fields are filled, not inherited ones.
                Field[] fields = clazz.getDeclaredFields(); // 类成员属性(包括私有属性)
                List<Field> ignoredFields = ObjectEntity.getIgoreKeyField(clazz); // 忽略的属性
                String fieldName; // 属性名
                Object fieldValue; // 属性值
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (!ignoredFields.contains(field)) { // 忽略忽略的属性对象
                        boolean accessFlag = field.isAccessible(); // 获得访问权限
                        field.setAccessible(true); // 设置访问权限
                        fieldName = field.getName();
                        // A missing key leaves the field at its default. For example,
                        // {"age":"12","name":"a"} sets int age to 12 and String name to "a".
                        if (result.containsKey(fieldName)) {
                            if (field.getType().equals(String.class)) {
                                fieldValue = result.get(fieldName);
                                field.set(entity, fieldValue);
                            } else if (field.getType().equals(int.class)) {
                                // A non-numeric value such as "12a" throws NumberFormatException,
                                // which the catch below turns into a DHException.
                                field.set(entity, Integer.valueOf(result.get(fieldName)));
                            } else if (field.getType().equals(Boolean.class) || field.getType().equals(boolean.class)) {
                                // Boolean.valueOf is true only for "true" in any case, so "1" or
                                // "yes" give false.
                                field.set(entity, Boolean.valueOf(result.get(fieldName)));
                            } else if (field.getType().equals(long.class)) {
                                field.set(entity, Long.valueOf(result.get(fieldName)));
                            } else if (field.getType().equals(Double.class) || field.getType().equals(double.class)) {
                                field.set(entity, Double.valueOf(result.get(fieldName)));
                            } else {
                                // Other types, including the Integer and Long wrappers, get null.
                                // For a primitive such as float, Field.set rejects null, and that
                                // ends in a DHException.
                                fieldValue = null;
                                field.set(entity, fieldValue);
                            }
                        }

                        field.setAccessible(accessFlag); // 恢复访问权限
                    }
                }
            } catch (Exception e) {
                throw new DHException("EntityUtils Instance has error");
            }
        }

        return entity;

    }

}
