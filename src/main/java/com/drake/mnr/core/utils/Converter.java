package com.drake.mnr.core.utils;

import com.drake.mnr.annotation.Bean;
import com.drake.mnr.annotation.BeanField;
import com.drake.mnr.model.data.MinervaBean;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Converter {

	private static final Logger log = LoggerFactory.getLogger(Converter.class);

	private Converter() {
		// static class
	}

	/**
	 * Walks from the runtime class up to Object, so subclass fields come first. If two fields
	 * share an annotation name, the later superclass value replaces the earlier one in the map.
	 */
	public static Map<String, Object> classToMap(Object obj) {
		Map<String, Object> result = new HashMap<>();

		List<Field> fields = new LinkedList<Field>();
		// get all the fields, also the super one
		for (Class<?> tmp = obj.getClass(); tmp != null; tmp = tmp.getSuperclass()) {

			for (Field f : tmp.getDeclaredFields()) {
				fields.add(f);
			}
		}

		// add all field that have the annotation to the map.
		for (Field f : fields) {

			BeanField objField = f.getAnnotation(BeanField.class);
			if (objField != null) {

				try {
					f.setAccessible(true);
					result.put(objField.name(), f.get(obj));
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
		}

		return result;
	}

	/**
	 * Collects annotation names only and reads no values.
	 */
	public static List<String> lazyFields(Object obj) {
		List<String> result = new LinkedList<>();

		List<Field> fields = new LinkedList<Field>();
		// get all the fields, also the super one
		for (Class<?> tmp = obj.getClass(); tmp != null; tmp = tmp.getSuperclass()) {

			for (Field f : tmp.getDeclaredFields()) {
				fields.add(f);
			}
		}

		// add the name of every lazy loaded annotated field to the list
		for (Field f : fields) {

			BeanField objField = f.getAnnotation(BeanField.class);
			if ((objField != null) && objField.lazyLoading()) {
				try {
					f.setAccessible(true);
					result.add(objField.name());
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
		}

		return result;
	}

	public static Object mapToClass(String packageToScan, String className, Map<String, Object> objData) {

		Object obj = null;

		Reflections reflections = new Reflections(packageToScan);
		Set<Class<?>> annotatedClasses = reflections.getTypesAnnotatedWith(Bean.class);

		for (Class<?> ac : annotatedClasses) {
			Bean classTmp = ac.getAnnotation(Bean.class);
			if (classTmp.name().equals(className)) {
				try {
					obj = ac.newInstance();
				} catch (Exception e) {
					log.error(e.getMessage());
				}

				// The loop stops at the first match even if creating it failed, so a failed
				// instantiation returns null.
				break;
			}
		}

		if (obj == null) {
			return null;
		}

		List<Field> fields = new LinkedList<Field>();
		// get all the fields, also the super one
		for (Class<?> tmp = obj.getClass(); tmp != null; tmp = tmp.getSuperclass()) {
			for (Field f : tmp.getDeclaredFields()) {
				fields.add(f);
			}
		}

		// add all field with the annotation to the object
		for (Field f : fields) {

			BeanField objField = f.getAnnotation(BeanField.class);
			if (objField != null) {

				// Fields whose names are absent keep their defaults. A value of the wrong type is
				// logged, and that field keeps its default.
				if (objData.containsKey(objField.name())) {

					try {
						f.setAccessible(true);
						f.set(obj, objData.get(objField.name()));
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			}
		}

		return obj;
	}

	public static <T extends MinervaBean> T mapToClass(Map<String, Object> objData, Class<T> clazz) {
		T obj;
		try {
			// The class needs an accessible no-argument constructor, otherwise the method logs and
			// returns null.
			obj = clazz.newInstance();
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}

		List<Field> fields = new LinkedList<Field>();
		// get all the fields, also the super one
		for (Class<?> tmp = obj.getClass(); tmp != null; tmp = tmp.getSuperclass()) {

			for (Field f : tmp.getDeclaredFields()) {
				fields.add(f);
			}
		}

		// add all field with the annotation to the object
		for (Field f : fields) {

			BeanField objField = f.getAnnotation(BeanField.class);
			if (objField != null) {

				if (objData.containsKey(objField.name())) {

					try {
						f.setAccessible(true);
						f.set(obj, objData.get(objField.name()));
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			}
		}

		return obj;
	}
}
