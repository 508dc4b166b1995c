/*
 * Starts the app's launcher activity in Robolectric and prints its title, every TextView text in
 * its content tree, and the titles of its options menu. It asserts nothing, so it passes unless
 * startup throws.
 */
package ixvilor.movil.simep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Arranca la app en Robolectric como lo hace el teléfono y muestra lo que se ve en la pantalla.
@RunWith(RobolectricTestRunner.class)
public class Lanzador {
	@Test
	public void iniciar() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Takes the same launch intent the home screen would use, so the class comes from the
		// manifest.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the activity through its normal start and resume steps before it is
		// inspected.
		Activity actividad = Robolectric.buildActivity(clase, intent).setup().get();
		System.out.println("== " + actividad.getTitle());
		View contenido = actividad.findViewById(android.R.id.content);
		mostrar(contenido);
		// el menú de opciones, como lo arma la barra de acción
		Menu menu = new PopupMenu(actividad, contenido).getMenu();
		actividad.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			System.out.println("[menú] " + menu.getItem(i).getTitle());
	}

	/**
	 * Walks the view tree depth-first and prints each TextView's text; a TextView is also checked
	 * as a group, which has no effect because it has no children.
	 */
	private static void mostrar(View v) {
		if (v instanceof TextView)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				mostrar(((ViewGroup) v).getChildAt(i));
	}
}
