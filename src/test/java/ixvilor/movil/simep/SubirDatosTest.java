/*
 * Robolectric tests of the SubirDatos screen. Records are inserted with DBHelper, and uploads go
 * either to a separate local server started as a child JVM, which saves each record and file in a
 * temporary directory, or to an in-process HttpServer that gives a bad reply. The tests check the
 * pending-record caption, toasts, record status after uploading, and what the server stored. Each
 * upload waits for the background task and then drains the main looper before asserting.
 */
package ixvilor.movil.simep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubirDatosTest {
	static final String IMEI = "358240051111110";
	/**
	 * The child server process; detenerServidor stops it after each test.
	 */
	Process servidor;
	File dir;
	DBHelper dbH = new DBHelper(RuntimeEnvironment.getApplication(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

	// el sustituto del servidor (stubs/ServidorSimep.java) en el puerto de la propiedad simep.host
	void iniciarServidor() throws Exception {
		dir = Files.createTempDirectory("simep").toFile();
		// The port is the part of Constants.HOST after the colon, so "host:8080" gives 8080.
		int puerto = Integer.parseInt(Constants.HOST.split(":")[1]);
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServidorSimep.java",
				"" + puerto, dir.getPath()).inheritIO().start();
		// Polls the port up to 200 times, 100 ms apart (about 20 seconds), until the server
		// accepts a connection.
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("127.0.0.1", puerto)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	@After
	public void detenerServidor() throws Exception {
		if (servidor != null) {
			servidor.destroy();
			// Waiting for the process to exit frees the port before the next test binds it.
			servidor.waitFor();
		}
	}

	/**
	 * Capturas is always three times the trap number, so trap 9 gives 27.
	 */
	void insertar(int trampa, int status) {
		List<NameValuePair> r = new ArrayList<NameValuePair>();
		r.add(new BasicNameValuePair("imei", IMEI));
		r.add(new BasicNameValuePair("fecha", "2026-12-16"));
		r.add(new BasicNameValuePair("latitud", "19.5"));
		r.add(new BasicNameValuePair("trampa_id", "" + trampa));
		r.add(new BasicNameValuePair("capturas", "" + trampa * 3));
		r.add(new BasicNameValuePair("status", "" + status));
		dbH.insertar(r);
	}

	static SubirDatos abrir() {
		return Robolectric.buildActivity(SubirDatos.class).setup().get();
	}

	static String leyenda(SubirDatos a) {
		return ((TextView) a.findViewById(R.id.lblConteo)).getText().toString();
	}

	static void subirDatos(SubirDatos a) throws Exception {
		ArrayList<View> botones = new ArrayList<View>();
		// Finds the button by its visible text, so changing the label breaks this lookup.
		a.findViewById(android.R.id.content).findViewsWithText(botones, "Subir datos", View.FIND_VIEWS_WITH_TEXT);
		botones.get(0).performClick();
		// The serial executor runs tasks in order, so this empty task finishes only after the
		// upload task queued before it.
		FutureTask<Void> fin = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(fin);
		fin.get(30, TimeUnit.SECONDS);
		// Running the main looper delivers the task's results, such as toasts and the caption, to
		// the UI.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void subirArchivo(SubirDatos a) {
		shadowOf(a).clickMenuItem(R.id.optSubirArchivo);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void laLeyendaCuentaLosRegistrosSinSubir() {
		insertar(1, 2);
		insertar(2, 2);
		insertar(3, 1);
		// Only status 2 counts as pending, so the status 1 record is left out of the count.
		assertEquals("Hay un total de 2 registros sin subir", leyenda(abrir()));
	}

	@Test
	public void subeLosRegistrosPendientes() throws Exception {
		iniciarServidor();
		insertar(7, 1);
		insertar(8, 2);
		insertar(9, 2);
		SubirDatos a = abrir();
		subirDatos(a);
		assertEquals("2 Registros insertados correctamente", ShadowToast.getTextOfLatestToast());
		assertEquals("Hay un total de 0 registros sin subir", leyenda(a));
		// After the upload all three records have status 1.
		assertEquals(3, dbH.selectClavesPorStatus(1).getCount());

		// One file per pending record, named with the imei and the record id.
		assertEquals(2, dir.list().length);
		Properties r = new Properties();
		// Record id 3 is the third insert, trap 9.
		try (FileInputStream in = new FileInputStream(new File(dir, IMEI + "_3.properties"))) {
			r.load(in);
		}
		// The server stored 14 fields for this record.
		assertEquals(14, r.size());
		assertEquals("3", r.getProperty("id"));
		assertEquals("9", r.getProperty("trampa_id"));
		assertEquals("27", r.getProperty("capturas"));
		assertEquals("19.5", r.getProperty("latitud"));
		assertEquals("2026-12-16", r.getProperty("fecha"));

		// A second upload sends only the newly added record.
		insertar(10, 2);
		subirDatos(a);
		assertEquals("1 Registros insertados correctamente", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unaRespuestaNoValidaAvisaDelError() throws Exception {
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(Constants.HOST.split(":")[1])), 0);
		srv.createContext("/", ex -> {
			// A "success" that is not the number 1 counts as a failed insert.
			byte[] r = "{\"success\":\"no\"}".getBytes();
			ex.sendResponseHeaders(200, r.length);
			ex.getResponseBody().write(r);
			ex.close();
		});
		srv.start();
		insertar(6, 2);
		SubirDatos a = abrir();
		try {
			subirDatos(a);
		} finally {
			srv.stop(0);
		}
		assertTrue(ShadowToast.showedToast(a.getString(R.string.msg_error_insertar)));
		// The record stays at status 2, so it can be sent again later.
		assertEquals(1, dbH.selectClavesPorStatus(2).getCount());
	}

	@Test
	public void sinRegistrosOSinRedNoSeEnviaNada() throws Exception {
		SubirDatos a = abrir();
		subirDatos(a);
		// With no records the screen reports zero records before it checks the network.
		assertEquals(a.getString(R.string.msg_error_cero_registros), ShadowToast.getTextOfLatestToast());

		insertar(4, 2);
		// A null active network makes isOnline false.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		subirDatos(a);
		assertEquals(a.getString(R.string.msg_error_no_connection), ShadowToast.getTextOfLatestToast());
		// Nothing is sent, so the record is still pending.
		assertEquals(1, dbH.selectClavesPorStatus(2).getCount());
	}

	@Test
	public void subeLaBaseDeDatos() throws Exception {
		insertar(5, 2);
		SubirDatos a = abrir();
		shadowOf(a.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		// With no server running the upload fails and shows the error toast.
		subirArchivo(a);
		assertEquals(a.getString(R.string.msg_error_file_upload), ShadowToast.getTextOfLatestToast());

		iniciarServidor();
		subirArchivo(a);
		assertEquals(a.getString(R.string.msg_ok_file_upload), ShadowToast.getTextOfLatestToast());
		// The bytes the server saved must match the app's database file exactly.
		assertArrayEquals(Files.readAllBytes(a.getDatabasePath(Constants.SQLITE_DB_NAME).toPath()),
				Files.readAllBytes(new File(dir, IMEI + ".db").toPath()));
	}
}
