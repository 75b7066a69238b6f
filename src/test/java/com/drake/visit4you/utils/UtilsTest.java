/*
 * Tests of Utils: distance in three units, half-up rounding on the double's exact value with
 * negative places rejected, and the two sorts, which reorder the given list in place and rewrite
 * each indice to its new position.
 */
package com.drake.visit4you.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.drake.visit4you.model.Scheda;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/** The rules the radars and the contents lists rest on. */
public class UtilsTest {

	@Test
	public void distanceInKilometresNauticalOrStatuteMiles() {
		// One degree at the equator is about 111.19 km, 60 nautical miles or 69.09 statute miles.
		assertEquals(111.19, Utils.distance(0, 0, 0, 1, 'K'), 0.01);
		assertEquals(60.0, Utils.distance(0, 0, 1, 0, 'N'), 0.1);
		assertEquals(69.09, Utils.distance(0, 0, 0, 1, 'M'), 0.01);
		// Turin to Milan
		assertEquals(125.5, Utils.distance(45.0703, 7.6869, 45.4642, 9.19, 'K'), 0.1);
	}

	@Test
	public void roundIsHalfUpOnTheExactValue() {
		assertEquals(7.82, Utils.round(7.8249, 2), 0);
		assertEquals(0.13, Utils.round(0.125, 2), 0);
		// 2.675 is stored as slightly below 2.675, so it rounds down to 2.67; 0.125 is exact and
		// goes up to 0.13.
		assertEquals(2.67, Utils.round(2.675, 2), 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void roundRefusesNegativePlaces() {
		Utils.round(1.5, -1);
	}

	private static Scheda scheda(String id, int indice, double distanza) {
		Scheda scheda = new Scheda();
		scheda.setIdScheda(id);
		scheda.setIndice(indice);
		scheda.setDistanza(distanza);
		return scheda;
	}

	@Test
	public void sortsRenumberIndiceInTheNewOrder() {
		List<Scheda> schede = new LinkedList<Scheda>(Arrays.asList(scheda("a", 0, 3.2), scheda("b", 1, 1.5), scheda("c", 2, 2.0)));
		assertSame(schede, Utils.ordinaPerDistanza(schede));
		assertEquals("b", schede.get(0).getIdScheda());
		assertEquals("c", schede.get(1).getIdScheda());
		// By distance the order is b 1.5, c 2.0, a 3.2, so a now sits at position 2 with indice 2.
		assertEquals(2, schede.get(2).getIndice());

		schede.get(0).setIndice(7);
		// With b's indice set to 7, the order becomes c 1, a 2, b 7, and the indices are then
		// renumbered 0, 1, 2.
		Utils.ordinaPerIndice(schede);
		assertEquals("c", schede.get(0).getIdScheda());
		assertEquals(0, schede.get(0).getIndice());
		assertEquals("b", schede.get(2).getIdScheda());
	}
}
