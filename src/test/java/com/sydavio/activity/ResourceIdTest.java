/*
 * Checks that every packaged resource the scan finds has an R constant of the same name and the
 * same id.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;

public class ResourceIdTest extends AppTest {

	/** A wrong pin in public.xml would silently show another text or layout. */
	@Test
	public void everyPackagedResourceHasItsIdInR() throws Exception {
		Resources res = app().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			int max = 0;
			int typeByte = -1;
			for (Field f : type.getFields())
				if (f.getType() == int.class) {
					// An id keeps package and type in its upper 16 bits and the entry in its lower
					// 16: for 0x7f0b0012, typeByte is 0x7f0b and the entry is 0x12.
					typeByte = f.getInt(null) >>> 16;
					max = Math.max(max, f.getInt(null) & 0xffff);
				}
			if (type.getSimpleName().equals("styleable") || typeByte < 0)
				continue;
			// Going 8 entries past R's highest one also catches packaged entries that R has no
			// field for.
			for (int entry = 0; entry <= max + 8; entry++) {
				int id = (typeByte << 16) | entry;
				String name;
				try {
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				// R turns the dots in resource names into underscores.
				assertEquals(name, id, type.getField(name.replace('.', '_')).getInt(null));
				found++;
			}
		}
		// Keeps a scan that matches nothing from passing.
		assertTrue(found > 300);
	}
}
