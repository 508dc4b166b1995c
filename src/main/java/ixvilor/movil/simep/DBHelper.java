/*
 * Wraps the app's SQLite database. It creates and upgrades the records table and a catalog table
 * of id/name pairs, and offers insert, update, delete and query helpers over them. The constructor
 * fills the static catalog-name array before SQLiteOpenHelper first runs onCreate or onUpgrade,
 * both of which loop over it. insertar, modificar and eliminar close the database afterwards,
 * while methods that return a Cursor leave it open so the caller can read the rows, and the caller
 * must close the cursor. Errors are printed and turned into -1, false, null or "-1" rather than
 * thrown.
 */
package ixvilor.movil.simep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Loop counter shared by onCreate and onUpgrade; each loop resets it before use.
	 */
	int i = 0;
	String qry = "";
	Context context;
	/**
	 * Column that selectRecordFromClave and both getIDFechaCampo overloads filter on.
	 */
	String fldId = "trampa_id"; 
	
	/**
	 * Static, so every DBHelper instance writes into and reads from the same array.
	 */
	static String[] DB_CATALOGOS = new String[Constants.numeroDeCatalogos];

	public DBHelper(Context context, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, nombre, factory, version);
		this.context = context;
		
		// Set database catalogs
		i = 0;
		// Each construction rewrites slot 0 with the same name, so the array holds one catalog
		// however many helpers are built.
		DB_CATALOGOS[i++] = "catRecomendaciones";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		qry = Constants.CreateQry;
		db.execSQL(qry);

		// CREATE CATALOGS TABLES
		for(i = 0; i < DB_CATALOGOS.length; i++){
			// Builds "CREATE TABLE IF NOT EXISTS catRecomendaciones  (id integer primary key,name
			// text)".
			qry = "CREATE TABLE IF NOT EXISTS " + DB_CATALOGOS[i] +" " + " (";
			qry += "id integer primary key,";
			qry += "name text)";
			db.execSQL(qry);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnte, int versionNue) {

		// Drops everything and recreates it from scratch, so rows not yet uploaded are lost on a
		// version change.
		db.execSQL("drop table if exists " + Constants.table1 + ";");

		// DROPS CATALOGS TABLES
		for(i = 0; i < DB_CATALOGOS.length; i++){
			qry = "DROP TABLE IF EXISTS " + DB_CATALOGOS[i] + ";";
			db.execSQL(qry);
		}

		qry = Constants.CreateQry;
		db.execSQL(qry);

		// CREATE CATALOGS TABLES
		for(i = 0; i < DB_CATALOGOS.length; i++){
			qry = "CREATE TABLE IF NOT EXISTS " + DB_CATALOGOS[i] +" " + " (";
			qry += "id integer primary key,";
			qry += "name text)";
			db.execSQL(qry);
		}

	}
	
	// insertar datos en la tabla
	public long insertar(List<NameValuePair> nameValuePairs){
    	try{
	    	SQLiteDatabase bd = this.getWritableDatabase();
	    	ContentValues rec = new ContentValues();
	    	
	    	for(int i=0;i<nameValuePairs.size();i++){
	    		// Every value is stored as a string; SQLite column affinity converts numeric text
	    		// in the real and int columns where it can.
	    		rec.put(nameValuePairs.get(i).getName().toString(), nameValuePairs.get(i).getValue().toString());
	    	}
	    	long pk = bd.insert(Constants.table1, null, rec);
	    	
	    	// si pk es -1, hubo un error insertando
	    	bd.close();
	    	// insert returns the new row id, or -1 if the insert failed; any thrown exception also
	    	// yields -1.
	    	return pk;
    	}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
    }
    // actualizar tabla
    public boolean modificar(int idRecord, List<NameValuePair> nameValuePairs){
    	try{
	    	SQLiteDatabase bd = this.getWritableDatabase();
	    	
	    	ContentValues args = new ContentValues();
	    	
	    	for(int i=0;i<nameValuePairs.size();i++){
	    		args.put(nameValuePairs.get(i).getName().toString(), nameValuePairs.get(i).getValue().toString());
	    	}
	    	
	    	int affectedRows = bd.update(Constants.table1, args, " id=" + idRecord, null);
	    	bd.close();
	    	// True only when exactly one row had that id; no matching row gives false.
	    	return (affectedRows==1);
    	}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    // regresar todos los registros a estatus = 2
    public boolean regresarTodos(){
    	try{
	    	SQLiteDatabase bd = this.getWritableDatabase();
	    	
	    	// With no WHERE clause this sets every row to status 2; the database is left open.
	    	bd.execSQL("UPDATE " + Constants.table1 + " SET status = 2 ");
	    	
	    	return true;
    	}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    // eliminar un id
    public boolean eliminar(int idRecord){
    	try{
	    	SQLiteDatabase bd = this.getWritableDatabase();
	    	
	    	int affectedRows = bd.delete(Constants.table1, " id=" + idRecord, null);
	    	bd.close();
	    	return (affectedRows==1);
    	}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
	// select from table todos los campos
    public Cursor selectFromTabla(String Tabla){
    	Cursor crs = null;
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
            
            // Column 2 is name, so rows come back sorted by name.
            crs = bd.rawQuery("SELECT id, name from "+ Tabla + " order by 2", null);
    	}catch (SQLiteException e) {
			e.printStackTrace();
		}
    	return crs;
    }
    
    // select claves from nombre, todos los campos
	public Cursor selectRecordFromClave(String key){
    	Cursor crs = null;
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
            
            // Returns every column in table order, so callers can read fields by the index used in
            // Constants.SYS_FIELDS.
            crs = bd.rawQuery("SELECT * FROM "+ Constants.table1 + " WHERE "+fldId+" = ?", new String[]{ String.valueOf(key) });
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
    	return crs;
    }
    
    // select claves por id, todos los campos
	public Cursor selectRecordFromID(String key){
    	Cursor crs = null;
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
            
            crs = bd.rawQuery("SELECT * FROM "+ Constants.table1 + " WHERE id = ?", new String[]{ String.valueOf(key) });
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
    	return crs;
    }
    
    // select claves por status, todos los campos
	public Cursor selectClavesPorStatus(int key){
    	Cursor crs = null;
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
            
            // The status is concatenated as an int; for key 2 the query is "SELECT * FROM
            // registros WHERE status = 2".
            crs = bd.rawQuery("SELECT * FROM "+ Constants.table1 + " WHERE status = " + key, null);
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
    	return crs;
    }
    
    // select id y fecha
	public Cursor getIDFechaCampo(String Fecha, String IDCampo){
    	Cursor crs = null;
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
            
            crs = bd.rawQuery("SELECT id from "+ Constants.table1 + " WHERE fecha = ? AND "+fldId+" = ?",
            		new String[]{ String.valueOf(Fecha), String.valueOf(IDCampo) });
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
    	return crs;
    }
    
    // select id y fecha, where status
	public Cursor getIDFechaCampo(String Fecha, String IDCampo, String Status){
    	Cursor crs = null;
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
            
            // Sorting by id descending with LIMIT 1 returns only the newest matching row, or an
            // empty cursor.
            crs = bd.rawQuery("SELECT id from "+ Constants.table1 + " WHERE fecha = ? AND "+fldId+" = ? AND status = ? ORDER BY 1 DESC LIMIT 1 ",
            		new String[]{ String.valueOf(Fecha), String.valueOf(IDCampo), String.valueOf(Status) });
		}catch (SQLiteException e) {
			e.printStackTrace();
		}
    	return crs;
    }
    
    // get id por nombre
	public String getIDPorValor(String Tabla, String Valor){
    	String ret = "";
    	
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
			
            Cursor crs = bd.rawQuery("SELECT id from "+ Tabla + " WHERE name = ? LIMIT 1 ", new String[]{ String.valueOf(Valor) });
			// LIMIT 1 means the loop runs at most once; ret stays "" when no row has that name,
			// while "-1" marks a query error.
			if (crs.moveToFirst()) {
				do{ ret = crs.getString(0); }while(crs.moveToNext());
			}
			crs.close();
            
		}catch (SQLiteException e) {
			e.printStackTrace();
			ret = "-1";
		}
    	
    	return ret;
    }
	
    // get nombre por id
	public String getValorPorID(String Tabla, String Valor){
    	String ret = "";
    	
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
			
            Cursor crs = bd.rawQuery("SELECT name from "+ Tabla + " WHERE id = ? LIMIT 1 ", new String[]{ String.valueOf(Valor) });
			if (crs.moveToFirst()) {
				do{ ret = crs.getString(0); }while(crs.moveToNext());
			}
			crs.close();
            
		}catch (SQLiteException e) {
			e.printStackTrace();
			ret = "-1";
		}
    	
    	return ret;
    }
    
    public boolean execute(String qry){
    	boolean ok = false;
    	
    	try {
	    	SQLiteDatabase bd = this.getWritableDatabase();

	    	bd.execSQL(qry);
	    	// ok becomes true only if execSQL returns without throwing; only SQLiteException is
	    	// caught, so other exceptions reach the caller.
	    	ok = true; // errores se capturan en el catch
	    	
    	} catch (SQLiteException e) {
			e.printStackTrace();
			ok = false;
		}
    	
    	return ok;
    }
    
    // select from table todos los campos
    public Cursor selectFromTable(String Tabla){
    	Cursor crs = null;
    	
    	try{
			SQLiteDatabase bd  =  this.getWritableDatabase();
            
            // Same query as selectFromTabla: id and name sorted by name, or null after a
            // SQLiteException.
            crs = bd.rawQuery("SELECT id, name from "+ Tabla + " order by 2", null);
    	}catch (SQLiteException e) {
			e.printStackTrace();
		}
    	
    	return crs;
    }
}
