/*
 * Shared helpers bound to an Android Context: a toast that can be shown from any thread, a
 * connectivity check, a form-encoded POST whose reply is parsed as JSON, and a multipart upload of
 * a file plus the imei to Constants.SYS_URL_UF. Both HTTP paths first write the whole request body
 * and then read the reply through leerRespuesta, which joins its lines into one string before JSON
 * parsing. subirArchivo runs the upload on a worker thread but blocks its caller until that thread
 * ends, so the caller gets the result directly.
 */
package ixvilor.movil.simep;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FuncionesGenerales {
	/**
	 * Used for toasts and for looking up the connectivity service.
	 */
	Context context;

	public FuncionesGenerales(Context context) {
		this.context = context;
	}

	// mostrar un mensaje; se puede llamar desde cualquier hilo
	public void alert(final String msg) {
		// Toast needs a thread with a Looper, so posting to the main looper lets background
		// threads call this too.
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
	}

	// hay una red conectada
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, which counts as offline.
		return ni != null && ni.isConnected();
	}

	// enviar los params por POST y regresar la respuesta como JSON, null si no hay respuesta o no es JSON
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			StringBuilder cuerpo = new StringBuilder();
			// Pairs become name=value joined by '&', with both sides URL-encoded as UTF-8; (a, "x
			// y") and (b, "1") give a=x+y&b=1, and an empty list sends an empty body.
			for (NameValuePair p : params) {
				if (cuerpo.length() > 0)
					cuerpo.append('&');
				cuerpo.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Enabling output makes HttpURLConnection send a POST once the output stream is used.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			con.getOutputStream().write(cuerpo.toString().getBytes("UTF-8"));
			// Any reply that is not a JSON object throws JSONException, which ends in the null
			// return below.
			return new JSONObject(leerRespuesta(con));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// subir el archivo y el imei al servidor; la red no se permite en el hilo principal, se usa otro y se espera
	public boolean subirArchivo(final String path, final String imei) {
		// A one-element array lets the lambda store the result, and it stays false if the worker
		// fails before assigning it.
		final boolean[] ok = { false };
		Thread t = new Thread(() -> ok[0] = enviarArchivo(path, imei));
		t.start();
		try {
			// The join makes the call synchronous even though the network work runs on another
			// thread.
			t.join();
		} catch (InterruptedException e) { }
		return ok[0];
	}

	private boolean enviarArchivo(String path, String imei) {
		// The boundary changes with each call because it includes the current time; every part
		// starts with "--" plus the boundary.
		String limite = "----simep" + System.currentTimeMillis();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(Constants.SYS_URL_UF).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			// The imei goes as a plain form field before the file part.
			out.writeBytes("--" + limite + "\r\nContent-Disposition: form-data; name=\"imei\"\r\n\r\n" + imei + "\r\n");
			out.writeBytes("--" + limite + "\r\nContent-Disposition: form-data; name=\"archivo\"; filename=\"" + new File(path).getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			FileInputStream in = new FileInputStream(path);
			byte[] buf = new byte[4096];
			int n;
			// The file is copied in 4096-byte chunks until read returns -1 at end of file.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			// A boundary followed by "--" closes the multipart body.
			out.writeBytes("\r\n--" + limite + "--\r\n");
			out.close();
			// This is true only when "success" is the number 1; a missing or non-numeric value
			// gives 0 and so false.
			return new JSONObject(leerRespuesta(con)).optInt("success") == 1;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private String leerRespuesta(HttpURLConnection con) throws IOException {
		// readLine drops the line breaks, so a multi-line reply comes back as one line.
		BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String linea;
		while ((linea = br.readLine()) != null)
			sb.append(linea);
		br.close();
		return sb.toString();
	}
}
