/*
 * Robolectric tests of DBHelper on the app database: they cover inserting, looking up, updating,
 * resetting and deleting trap records, replacing a database of an older version, and catalog
 * lookups by id and by name. Each test builds a new helper on the real database name and version.
 */
package ixvilor.movil.simep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same name and version the app uses, so the tests go through the same schema.
	 */
	DBHelper dbH = new DBHelper(context, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

	/**
	 * Builds the pairs from alternating arguments, so ("a", "1", "b", "2") gives a=1 and b=2; it
	 * needs an even count.
	 */
	static List<NameValuePair> campos(String... nv) {
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < nv.length; i += 2)
			l.add(new BasicNameValuePair(nv[i], nv[i + 1]));
		return l;
	}

	/**
	 * Fails unless the cursor holds exactly one row, then returns the named column of that row.
	 */
	static String unico(Cursor c, String columna) {
		assertEquals(1, c.getCount());
		c.moveToFirst();
		return c.getString(c.getColumnIndex(columna));
	}

	@Test
	public void registroDeTrampa() {
		long id = dbH.insertar(campos("fecha", "2026-12-16", "trampa_id", "12", "capturas", "4", "status", "2"));
		dbH.insertar(campos("fecha", "2026-12-16", "trampa_id", "13", "status", "2"));
		// On a fresh database the first insert gets id 1.
		assertEquals(1, id);
		assertEquals("12", unico(dbH.selectRecordFromID("1"), "trampa_id"));
		assertEquals("4", unico(dbH.selectRecordFromClave("12"), "capturas"));
		assertEquals("1", unico(dbH.getIDFechaCampo("2026-12-16", "12"), "id"));
		// The three-argument form also matches status; the record still has status 2, so asking
		// for "1" finds nothing.
		assertEquals(0, dbH.getIDFechaCampo("2026-12-16", "12", "1").getCount());

		assertTrue(dbH.modificar(1, campos("status", "1", "capturas", "6")));
		assertEquals("6", unico(dbH.selectClavesPorStatus(1), "capturas"));
		assertEquals("1", unico(dbH.getIDFechaCampo("2026-12-16", "12", "1"), "id"));
		// regresarTodos puts every record back to status 2, so both records count as pending
		// again.
		assertTrue(dbH.regresarTodos());
		assertEquals(2, dbH.selectClavesPorStatus(2).getCount());

		assertTrue(dbH.eliminar(1));
		assertEquals(0, dbH.selectRecordFromID("1").getCount());
		// Updating or deleting an id that no longer exists returns false.
		assertFalse(dbH.modificar(1, campos("status", "1")));
		assertFalse(dbH.eliminar(1));
	}

	@Test
	public void unaVersionAnteriorSeReemplaza() {
		// Opening at version 1 and then at the current version must discard the older data, in
		// both the records and the catalog.
		DBHelper anterior = new DBHelper(context, Constants.SQLITE_DB_NAME, null, 1);
		anterior.insertar(campos("trampa_id", "12", "status", "2"));
		anterior.execute("INSERT INTO catRecomendaciones (id, name) VALUES (1, 'Poda')");
		anterior.close();
		assertEquals(0, dbH.selectClavesPorStatus(2).getCount());
		assertEquals(0, dbH.selectFromTabla("catRecomendaciones").getCount());
	}

	@Test
	public void catalogos() {
		assertTrue(dbH.execute("INSERT INTO catRecomendaciones (id, name) VALUES (1, 'Trampeo'), (2, 'Control'), (3, 'Monitoreo')"));
		for (Cursor c : new Cursor[] { dbH.selectFromTabla("catRecomendaciones"), dbH.selectFromTable("catRecomendaciones") }) {
			String nombres = "";
			while (c.moveToNext())
				nombres += c.getInt(0) + c.getString(1) + " ";
			// Both catalog queries return rows sorted by name, not by id.
			assertEquals("2Control 3Monitoreo 1Trampeo ", nombres);
		}
		assertEquals("3", dbH.getIDPorValor("catRecomendaciones", "Monitoreo"));
		assertEquals("Control", dbH.getValorPorID("catRecomendaciones", "2"));
		// A name or id that is not in the catalog gives an empty string, not null.
		assertEquals("", dbH.getIDPorValor("catRecomendaciones", "Riego"));
		assertEquals("", dbH.getValorPorID("catRecomendaciones", "9"));
		// A statement that fails reports false instead of throwing.
		assertFalse(dbH.execute("INSERT INTO catNoExiste VALUES (1)"));
	}
}
