/*
 * Holds shared settings for the app: the SQLite name, version and create statement for the local
 * records table, and the column names in table order. It also builds the upload URLs from a host
 * that the simep.host system property can override, and keeps a few mutable static values.
 * SYS_FIELDS is filled in a static block in the same order as CreateQry, and code that reads rows
 * by column index depends on that.
 */
package ixvilor.movil.simep;

import android.location.LocationManager;

final public class Constants{
	private Constants() { }
	
	// SQLite
	public static final String SQLITE_DB_NAME = "db_SIMEP";
	/**
	 * Raising this makes SQLiteOpenHelper call DBHelper.onUpgrade, which drops and recreates the
	 * tables and discards the stored rows.
	 */
	public static final int SQLITE_DB_VERSION = 2;
	
	// Table write/read
	public static final String table1 = "registros";
	public static final String CreateQry = "CREATE TABLE IF NOT EXISTS " +
		table1 +
		"(" +
		"id integer primary key autoincrement," +
		"imei text," +
		"fecha text," +
		"fechaHora text," +
		"longitud real," +
		"latitud real," +
		"accuracy real," +
		"updated text," +
		"status int," +
		"trampa_id int," +
		"capturas int," +
		"trampas_instaladas int," +
		"recomendacion_id int" +
		")";
	public static final double minSuperficie = 0.0001;
	public static final double maxSuperficie = 800;
	public static final int numeroDeRegistros = 60;
	// servidor; se cambia con la propiedad simep.host (p. ej. 127.0.0.1:8080)
	public static final String HOST = System.getProperty("simep.host", "203.0.113.10");
	// QRs configs
	public static final int qrIDPosition = 0;
	public static final int qrVal1Position = 2;
	public static final int qrIDPosition2 = 3;
	public static final int qrVal2Position = 6;
	public static final int numeroDeCatalogos = 1;
	/* Database Fields */
	public static final int SYS_PARAM_NUMBER = 13;
	public static final int SYS_PARAM_DEFAULT_NUMBER = 9;
	/**
	 * Sized by SYS_PARAM_NUMBER, which must equal the 13 names written below; adding a fourteenth
	 * name would throw ArrayIndexOutOfBoundsException during class initialization.
	 */
	public static final String[] SYS_FIELDS = 
		new String[SYS_PARAM_NUMBER];
	static {
		int i = 0;
		// Each index matches the column's position in CreateQry, so index 0 is id and index 12 is
		// recomendacion_id.
		SYS_FIELDS[i++] = "id";
		SYS_FIELDS[i++] = "imei";
		SYS_FIELDS[i++] = "fecha";
		SYS_FIELDS[i++] = "fechaHora";
		SYS_FIELDS[i++] = "longitud";
		SYS_FIELDS[i++] = "latitud";
		SYS_FIELDS[i++] = "accuracy";
		SYS_FIELDS[i++] = "updated";
		SYS_FIELDS[i++] = "status";
		SYS_FIELDS[i++] = "trampa_id";
		SYS_FIELDS[i++] = "capturas";
		SYS_FIELDS[i++] = "trampas_instaladas";
		SYS_FIELDS[i++] = "recomendacion_id";
	}
	
	// System vars
	public static final String SYS_APP_NAME = "SIMEP";
	public static final String SYS_CONTROLLER_NAME = "simep";
	
	public static final String[] SYS_VALUES = 
		new String[SYS_PARAM_NUMBER];
	/* Posibles Types */
	public static final String[] SYS_TYPES = 
		new String[SYS_PARAM_NUMBER];
	
	/* Catalogos */
	@SuppressWarnings("unused")
	public static final String[] DB_CATALOGOS = new String[numeroDeCatalogos];
	
	/**
	 * Ten seconds in milliseconds; it is not final, so other code may change it.
	 */
	public static long mTimeInterval = 1000 * 10;
	public static final String GPSProv = LocationManager.GPS_PROVIDER;

	/*
	 * Debug mode for production and development environments
	 */
	public static boolean isDebuggable = false;
	
	/*
	 * URLs to connect
	 */
	public static final String SYS_URL = "http://"+HOST+"/android.php/"+SYS_CONTROLLER_NAME+"/guardaRegistro";
	/**
	 * With the controller name above, the path part is /android.php/simep/uploadFile.
	 */
	public static final String SYS_URL_UF = "http://"+HOST+"/android.php/"+SYS_CONTROLLER_NAME+"/uploadFile";
	public static final String SYS_URL_UPDTABLE = "http://"+HOST+"/android.php/"+SYS_CONTROLLER_NAME+"/updateTable";
	
	public static final Float MIN_ACCURACY = 16f;
	
	public static double lastLatitud = -9999;
	public static double lastLongitud = -9999;
	public static double lastAccuracy = -9999;
}
