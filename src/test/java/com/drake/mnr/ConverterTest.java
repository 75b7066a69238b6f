/*
 * Checks Converter in both directions and how PrimitiveTypes matches type names.
 */
package com.drake.mnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drake.mnr.core.utils.Converter;
import com.drake.mnr.model.data.MinervaUser;
import com.drake.mnr.model.system.PrimitiveTypes;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** How beans become class data and back, and which values travel as themselves. */
public class ConverterTest {

	@Test
	public void onlyAnnotatedFieldsTravelByTheirNames() {
		Libro libro = new Libro();
		libro.titolo = "Emma";
		libro.pagine = 400;
		libro.setId("id");
		Map<String, Object> data = Converter.classToMap(libro);
		// id and notSaved are left out, so only the two annotated fields appear, with pagine as
		// Integer 400.
		assertEquals(Map.of("titolo", "Emma", "pagine", 400), data);

		Map<String, Object> back = new HashMap<String, Object>(data);
		back.put("pagine", "not a number");
		Libro read = Converter.mapToClass(back, Libro.class);
		assertEquals("Emma", read.titolo);
		// A value that cannot become an int is skipped and leaves the field at its default 0,
		// while the other fields are still read.
		assertEquals(0, read.pagine);

		// inherited fields too, and a smaller number widens into a long
		MinervaUser user = Converter.mapToClass(Map.of("username", "anna", "lastLogin", 5, "userStatus", 1), MinervaUser.class);
		assertEquals("anna", user.getUsername());
		assertEquals(5L, user.getLastLogin());
		assertEquals(1, user.getUserStatus());
	}

	@Test
	public void primitiveTypesAreMatchedByTheirFullName() {
		assertTrue(PrimitiveTypes.isPrimitiveType("int"));
		assertTrue(PrimitiveTypes.isPrimitiveType("java.lang.Integer"));
		assertTrue(PrimitiveTypes.isPrimitiveType("java.lang.String"));
		// Only full class names match: the simple name Integer and null both answer false.
		assertFalse(PrimitiveTypes.isPrimitiveType("Integer"));
		assertFalse(PrimitiveTypes.isPrimitiveType("java.util.ArrayList"));
		assertFalse(PrimitiveTypes.isPrimitiveType(null));
	}
}
