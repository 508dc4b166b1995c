// Sustituto del servidor web de SIMEP (http://HOST/android.php/simep/...), que aquí no se tiene.
// Solo las dos acciones que llama la app: guardaRegistro y uploadFile. Guarda lo recibido en DIR.
// Uso: java stubs/ServidorSimep.java PUERTO DIR
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Pattern;

public class ServidorSimep {
	public static void main(String[] args) throws IOException {
		File dir = new File(args[1]);
		dir.mkdirs();
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		srv.createContext("/android.php/simep/guardaRegistro", ex -> guardaRegistro(ex, dir));
		srv.createContext("/android.php/simep/uploadFile", ex -> uploadFile(ex, dir));
		srv.start();
	}

	// un registro por imei e id_bd_cel; si se repite un campo queda su último valor, como en $_POST
	static void guardaRegistro(HttpExchange ex, File dir) throws IOException {
		Properties campos = new Properties();
		for (String par : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int k = par.indexOf('=');
			if (k > 0)
				campos.setProperty(URLDecoder.decode(par.substring(0, k), UTF_8), URLDecoder.decode(par.substring(k + 1), UTF_8));
		}
		String imei = campos.getProperty("imei", ""), id = campos.getProperty("id_bd_cel", "");
		if (imei.isEmpty() || id.isEmpty()) {
			responder(ex, 0, "Falta imei o id_bd_cel");
			return;
		}
		try (Writer w = new FileWriter(new File(dir, imei + "_" + id + ".properties"), UTF_8)) {
			campos.store(w, null);
		}
		responder(ex, 1, "Insertado");
	}

	// el archivo de un formulario multipart se guarda como DIR/<imei>.db
	static void uploadFile(HttpExchange ex, File dir) throws IOException {
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		String imei = "";
		byte[] archivo = null;
		int b = tipo == null ? -1 : tipo.indexOf("boundary=");
		if (b >= 0) {
			for (String parte : cuerpo.split(Pattern.quote("--" + tipo.substring(b + 9)))) {
				int fin = parte.indexOf("\r\n\r\n");
				if (fin < 0 || !parte.endsWith("\r\n"))
					continue;
				String cabecera = parte.substring(0, fin), valor = parte.substring(fin + 4, parte.length() - 2);
				if (cabecera.contains("filename="))
					archivo = valor.getBytes(ISO_8859_1);
				else if (cabecera.contains("name=\"imei\""))
					imei = valor;
			}
		}
		if (imei.isEmpty() || archivo == null) {
			responder(ex, 0, "Falta archivo o imei");
			return;
		}
		Files.write(new File(dir, imei + ".db").toPath(), archivo);
		responder(ex, 1, "Archivo guardado");
	}

	static void responder(HttpExchange ex, int exito, String msg) throws IOException {
		byte[] r = ("{\"success\":" + exito + ",\"msg\":\"" + msg + "\"}").getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, r.length);
		ex.getResponseBody().write(r);
		ex.close();
	}
}
