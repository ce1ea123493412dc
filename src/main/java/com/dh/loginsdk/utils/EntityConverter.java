/*
 * Builds an instance of a given class from a string map by reflection, matching each declared
 * field to a map key by name. Values are parsed into String, int, boolean, long or double fields
 * and their boxed types. Fields returned by ObjectEntity.getIgoreKeyField are left alone, and a
 * field of any other type whose name is in the map is set to null. A null map yields null, and any
 * reflection or parse failure is reported as a DHException with a fixed message.
 */
package com.dh.loginsdk.utils;

import com.dh.loginsdk.exception.DHException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.ObjectEntity;

/**
 * Map --> Entity转换工具类
 */
public final class EntityConverter {

	/**
	 * 
	 * 将Map<String, String> 转换为 参数类型<T>
	 * 
	 * @param map
	 * @param clazz
	 * @return
	 * @throws DHException
	 */
	public static <T> T mapToEntity(Map<String, String> map,Class<T> clazz) throws DHException{
		T entity = null;
		if(map != null){
			try {
				// Needs an accessible no-argument constructor; without one newInstance throws and
				// the method fails with DHException.
				entity = clazz.newInstance();
				// Only fields declared on clazz itself are visited; inherited fields are not
				// filled.
				Field[] fields = clazz.getDeclaredFields();
				List<Field> igoreFields = ObjectEntity.getIgoreKeyField(clazz);
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					if(!igoreFields.contains(field)){
						boolean accessFlag = field.isAccessible();
						field.setAccessible(true);
						String fName = field.getName(); 
						// A field whose name is missing from the map keeps whatever value the
						// constructor gave it.
						if(map.containsKey(fName)){							
							if(field.getType().equals(String.class)){
								field.set(entity, map.get(fName));
							}else if(field.getType().equals(int.class) || field.getType().equals(Integer.class)){
								// A non-numeric value such as "abc", or a null value, throws
								// NumberFormatException, which ends up as DHException.
								field.set(entity, Integer.valueOf(map.get(fName)));
							}else if(field.getType().equals(Boolean.class) || field.getType().equals(boolean.class)){
								// Boolean.valueOf never throws: "TRUE" gives true, while "1" or
								// "yes" give false.
								field.set(entity, Boolean.valueOf(map.get(fName)));
							}else if(field.getType().equals(long.class) || field.getType().equals(Long.class)){
								field.set(entity, Long.valueOf(map.get(fName)));
							}else if(field.getType().equals(Double.class) || field.getType().equals(double.class)){
								field.set(entity, Double.valueOf(map.get(fName)));
							}else {
								// For a primitive field of another type, such as float, setting
								// null throws IllegalArgumentException, which becomes DHException.
								field.set(entity, null);
							}
						}
						// Restores the accessible flag the field had before this loop changed it.
						field.setAccessible(accessFlag);
					}
				}
			} catch (Exception e) {
				throw new DHException("EntityUtils Instance has error");
			}
		}
		
		return entity;
	}

}
