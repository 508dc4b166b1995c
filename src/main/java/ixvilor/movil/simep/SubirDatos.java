/*
 * Screen that shows how many local records still have status 2 and uploads them to the server one
 * at a time. onCreate sets up the per-column type table, opens DBHelper, counts the pending rows
 * and writes the legend. fnCargarDatos checks connectivity, queries the status-2 rows and passes
 * the cursor, already on its first row, to the CargarDatos task. That task posts each row's 13
 * fields to Constants.SYS_URL, marks accepted rows as status 1, advances a progress dialog, and
 * then recounts and redraws the legend.
 */
package ixvilor.movil.simep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubirDatos extends Activity{
	/**
	 * Pending-row count shown in the legend; refreshed after each upload run.
	 */
	private int NUM_REG = 0;
	/**
	 * Written by the background task and read in onPostExecute for the summary alert.
	 */
	private int RegInsertados = 0;
	int delay = 40;
	int maxBarValue = 200;
	int typeBar = 1;
	private DBHelper dbH;
	private FuncionesGenerales func;
	private JSONObject res;
	/**
	 * After setDefaults this refers to the Constants.SYS_FIELDS array itself.
	 */
	private String[] SYS_FIELDS;
	private String[] SYS_VALUES;
	/**
	 * Index-aligned with SYS_FIELDS; each entry must be the name of a types constant, because
	 * valueOf throws for any other string.
	 */
	private String[] SYS_TYPES;
	TextView lblConteo;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.main_sd);
        	
        	setDefaults();
			
			func = new FuncionesGenerales(getApplicationContext());
			
			dbH = new DBHelper(this.getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
			
			// Status 2 marks rows still waiting to upload, and status 1 marks rows the server
			// accepted.
			NUM_REG = getNumRegistrosPorStatus(2);
			
			updateLegend();
		} catch (Exception e) {
			e.printStackTrace();
			if(Constants.isDebuggable)
				func.alert(e.getMessage());
		}
    }
    
	public void fnCargarDatos(View view){
	    
    	if(func.isOnline()){

	    	try{
	    		dbH = new DBHelper(this.getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
				dbH.getReadableDatabase();
				// The cursor comes from SELECT *, so its columns follow the table order that
				// SYS_FIELDS and SYS_TYPES index.
				Cursor c = dbH.selectClavesPorStatus(2);
				
				maxBarValue = NUM_REG;
				
				if(c.getCount()>0){
					if (c.moveToFirst()) {
						// The task reads the current row before it ever moves, so the cursor must
						// already be on the first row.
						new CargarDatos().execute(c);
					}else{
						func.alert(getString(R.string.msg_error_cero_registros));
					}
				}
				else{
					// The cursor is closed here only when it is empty; otherwise CargarDatos
					// closes it.
					c.close();
					func.alert(getString(R.string.msg_error_cero_registros));
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}else
			func.alert(getString(R.string.msg_error_no_connection));
    }
    
    public int getNumRegistrosPorStatus(int status){
    	int num;
    	String qry = "SELECT COUNT(id) from " + Constants.table1 +
    			" Where Status = " + status;
		dbH = new DBHelper(this.getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
		
		SQLiteDatabase bd  = dbH.getReadableDatabase();
		Cursor c = bd.rawQuery(qry, null);
		// COUNT always yields one row, so the else branch is only a fallback to 0.
		if (c.moveToFirst()) {
			num = c.getInt(0);
		}else{
			num = 0;
		}
		c.close();
    	
    	return num;
    }
    
    public void setDefaults(){
    	try{
    		int i = 0;
			// Set array of fields
			SYS_FIELDS = new String[Constants.SYS_PARAM_NUMBER];
			SYS_VALUES = new String[Constants.SYS_PARAM_NUMBER];
			SYS_TYPES = new String[Constants.SYS_PARAM_NUMBER];

			for(i = 0; i < Constants.SYS_FIELDS.length; i++)
				SYS_VALUES[i] = "";
			
			i = 0;
			// Entries follow the column order in CreateQry; for example index 0 (id) is _int and
			// indexes 4 to 6 (longitud, latitud, accuracy) are _real.
			SYS_TYPES[i++] = "_int";
			SYS_TYPES[i++] = "_text";
			SYS_TYPES[i++] = "_text";
			SYS_TYPES[i++] = "_text";
			SYS_TYPES[i++] = "_real";
			SYS_TYPES[i++] = "_real";
			SYS_TYPES[i++] = "_real";
			SYS_TYPES[i++] = "_text";
			SYS_TYPES[i++] = "_int";
			SYS_TYPES[i++] = "_int";
			SYS_TYPES[i++] = "_int";
			SYS_TYPES[i++] = "_int";
			SYS_TYPES[i++] = "_int";
			
			// Replaces the array allocated above with a reference to the shared Constants array.
			SYS_FIELDS = Constants.SYS_FIELDS;
		}catch(Exception e){
			e.printStackTrace();
			if(Constants.isDebuggable)
				func.alert(e.getMessage());
		}
    }
    
    /**
     * _integer and _int are read the same way, as a long.
     */
    enum types{_integer, _int, _text, _real};
    
    public void updateLegend(){
		lblConteo = findViewById(R.id.lblConteo);
		lblConteo.setText("Hay un total de " + NUM_REG + " registros sin subir");
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//crear menu:
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();	
		inflater.inflate(R.menu.sd_menu, menu);
		// con false no se muestra el menu
		return true; 
	}
	
	//Eventos de las opciones del menu:	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String f = "";
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );

		switch (item.getItemId()) { 

		case R.id.optSubirArchivo:	
			
			try {
				dbH = new DBHelper(this.getApplicationContext(), Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
				SQLiteDatabase db = dbH.getReadableDatabase();
				// The whole SQLite file at this path is sent with the device id; a true result
				// from subirArchivo shows the success message.
				f = db.getPath();
				
				if(func.subirArchivo(f, telephonyManager.getDeviceId().toString())){
					func.alert(getString(R.string.msg_ok_file_upload));
				}else{
					func.alert(getString(R.string.msg_error_file_upload));
				}
				
				// Returning true marks the item as handled; after an exception, control reaches
				// break and the superclass handler.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if(Constants.isDebuggable)
					func.alert(e.getMessage());
				else
					func.alert(getString(R.string.msg_error_file_upload));
			}
			
			break;
		
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
    
    private class CargarDatos extends AsyncTask<Cursor, Integer, String> {

    	Cursor c;
    	ProgressDialog dialog;
    	/**
    	 * Counted once when the task object is created and used as the dialog maximum; each
    	 * accepted row adds 1 toward it.
    	 */
    	int MAX_VAL = getNumRegistrosPorStatus(2);

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(SubirDatos.this);
    		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(MAX_VAL);
            dialog.setCanceledOnTouchOutside(false);
    		// mostrar el dialog
    		dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // publishProgress is called only with 1, so each accepted row moves the bar one step.
            dialog.incrementProgressBy(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
        	// RegInsertados counts rows set to status 1 in this run; the recount that follows
        	// shows what is still pending.
        	func.alert(RegInsertados  + " Registros insertados correctamente");
        	// get updated registros
        	NUM_REG = getNumRegistrosPorStatus(2);
        	// redraw legend
        	updateLegend();
            // call superclass on post execute
            super.onPostExecute(result);
        }

		@Override
		protected String doInBackground(Cursor... cursores) {
			// The loop reads the cursor's current row first and calls moveToNext only at the end
			// of each pass, so the first row is not skipped.
			c = cursores[0];
			int i;
			RegInsertados = 0;
			
			for(i = 0; i < SYS_FIELDS.length; i++){
				SYS_VALUES[i] = "";
			}
			
			// create my params
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// while !isCanceled()
			while (!isCancelled()) {
				// por cada registro:
				for(i = 0; i < SYS_FIELDS.length; i++){
					// Reading by position works because SELECT * returns columns in table order;
					// for example i = 5 reads latitud as a float.
					types ty = types.valueOf(SYS_TYPES[i]);
					switch (ty) {
						case _integer:
						case _int:
							SYS_VALUES[i] = "" + c.getLong(i);
							break;
			
						case _text:
							SYS_VALUES[i] = "" + c.getString(i);
							break;
			
						case _real:
							SYS_VALUES[i] = "" + c.getFloat(i);
							break;
			
						default:
							SYS_VALUES[i] = "" + c.getString(i);
							break;
					}
				}

				// armar params
				params.clear();
				// Builds 13 name/value pairs, one per column; the list was cleared first, so each
				// request carries only the current row.
				for(i = 0; i < Constants.SYS_PARAM_NUMBER; i++){
					params.add(new BasicNameValuePair(SYS_FIELDS[i], SYS_VALUES[i]));
				}
				try {
					// campo especial que necesita la nube para identificar el id en bd del celular
					params.add(new BasicNameValuePair("id_bd_cel", "" + SYS_VALUES[Arrays.asList(SYS_FIELDS).indexOf("id")]));
					
					// send the data
					res = null;
					// When offline, the row is left untouched and the loop moves on to the next
					// one.
					if(func.isOnline()){

						try{
							// service call
							res = func.getJSONFromUrl(Constants.SYS_URL, params);
							// check if insert went ok
							if(res != null && 
									res.has("success") && 
									!res.isNull("success") && 
									res.getInt("success") == 1){
								
								// check if msg was successful
								if(
										res.has("msg") && 
										!res.isNull("success") && 
										res.getString("msg").compareTo("Insertado") == 0){
									
									// modificar registro a status 1
									List<NameValuePair> params3 = new ArrayList<NameValuePair>();
									params3.add(new BasicNameValuePair("status", "1"));
									// Column 0 is id, so this updates the row just sent; progress
									// and the counter rise only if the update matched one row.
									if(dbH.modificar((int)c.getLong(0), params3)){
										publishProgress(1);
										RegInsertados++;
										params3.clear();
										params.clear();
									}
								}
							}

						}catch(JSONException je){
							je.printStackTrace();
							// modificar registro a status 2
							List<NameValuePair> params2 = new ArrayList<NameValuePair>();
							// A reply that cannot be parsed keeps the row at status 2, so it stays
							// pending.
							params2.add(new BasicNameValuePair("status", "2"));
							if(dbH.modificar((int) c.getLong(0), params2)){
								func.alert(getString(R.string.msg_error_insertar));
								dialog.dismiss();
							}
						}

					}
				}catch(Exception e){
					e.printStackTrace();
					// modificar registro a status 2
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("status", "2"));
					if(dbH.modificar((int) c.getLong(0), params2)){
						func.alert(getString(R.string.msg_error_insertar));
						dialog.dismiss();
					}
				}

				// The run ends when there is no next row, or when the task is cancelled at the top
				// of the loop; the dialog is then dismissed and the cursor closed.
				if(!c.moveToNext()){ 
					break;
				}
			}

			dialog.dismiss();
			if(!c.isClosed()){
				c.close();
			}

			return null;
		}
    }
}
