/*
 * Shows the saved tracking codes and lets the user pick one, then either open the map with it or
 * delete it. The screen also hosts the navigation drawer. Codes live in MONFORM2 under "tokens" as
 * comma-separated name:token pairs. The list shows each name numbered from 1, so a row's position
 * equals its index in the split string. Tapping a row copies that pair's token into MONFORM1
 * fPass, the value the monitoring service logs in with, and records the choice in static fields
 * that the Select and Delete buttons read. Deleting rewrites the stored string without the chosen
 * pair and renumbers the rows.
 */
package net.welsarel.lospinos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;

public class TokensRegistrados extends AppCompatActivity {

    // ListViews
    ListView tokenList;
    /**
     * Backing list of tokenAdapter. The adapter edits this same list, so clearing and refilling it
     * and then notifying redraws the rows.
     */
    ArrayList<String> tokenItems = new ArrayList<String>();

    // TextViews
    TextView messageView;

    // Adapters
    ArrayAdapter<String> tokenAdapter;

    // Log Tag
    protected final String logTag = "TagTokens:";
    /**
     * Holds the instance most recently created in onCreate, so the static finishActivity can close
     * it.
     */
    private static Activity activity ;
    private AccountHeader accountHeader = null;
    private Drawer drawer = null;

    /**
     * Static selection state. selectedIndex is the tapped row, and selectionMade is 1 once a row
     * was tapped and its token stored. selectedToken is that row's token. selectionMade is set to
     * 0 on create and after a deletion.
     */
    public static int selectedIndex = 0, selectionMade = 0;
    public static String selectedToken = "";

    /**
     * Must run before the drawer is built, since the drawer takes accountHeader as its header.
     */
    private void buildAccountHeader(boolean compact, Bundle savedInstanceState) {
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withCompactStyle(compact)
                .withSavedInstance(savedInstanceState)
                .build();
    }

    public static void finishActivity() {
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tokensregistrados_main);
        // Marks this screen as open among MainActivity's flags, the same kind of flags the exit
        // item below checks to close other screens.
        MainActivity.tokensOpen  = true;
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        buildAccountHeader(false, savedInstanceState);
        // Clicks are told apart by identifier in the listener below. Item 2 has no branch there,
        // so clicking it starts nothing.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_home).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_home).withIdentifier(1L),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_tokens).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_database).withIdentifier(2L),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_settings).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_cog).withIdentifier(3L),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_sitioweb).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_sign_in).withIdentifier(10L),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_contact).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_whatsapp).withIdentifier(4L),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_share).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_share_alt).withIdentifier(5L),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_help).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_question).withIdentifier(6L),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_exit).withIcon(FontAwesome.Icon.faw_times).withIdentifier(7L)
                )
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View view) {
                        // A click on the toolbar navigation icon closes this screen; returning
                        // true marks the click as handled.
                        finish();
                        return true;
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem drawerItem) {
                        // Each branch that moves to another screen finishes this one and fills
                        // intent, which is started once at the end. Branches that leave intent
                        // null start nothing.
                        Intent intent = null;
                        if (drawerItem != null) {

                            if (drawerItem.getIdentifier() == 1) {
                                intent = new Intent(TokensRegistrados.this, MainActivity.class);
                                finish();
                            } else if (drawerItem.getIdentifier() == 3) {
                                intent = new Intent(TokensRegistrados.this, Configuracion.class);
                                finish();
                            } else if (drawerItem.getIdentifier() == 4) {

                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/5550100"));

                            } else if (drawerItem.getIdentifier() == 5) {

                                MainActivity.shareApp();

                            } else if (drawerItem.getIdentifier() == 6) {
                                intent = new Intent(TokensRegistrados.this, Acercade.class);
                                finish();

                            } else if (drawerItem.getIdentifier() == 7) {
                                // Exit closes every screen whose open flag is set and finishes
                                // this one. It then kills the whole process.
                                if (MainActivity.acercadeOpen) Acercade.finishActivity();
                                if (MainActivity.compartirOpen) Compartir.finishActivity();
                                if (MainActivity.configuracionOpen) Configuracion.finishActivity();
                                if (MainActivity.ready) MainActivity.closeActivity();
                                if (MainActivity.mapaOpen) MapaActivity.cerrarActividad();
                                if (MainActivity.sitioWebOpen) openWebSite.finishActivity();

                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } else if (drawerItem.getIdentifier() == 10) {

                                intent = new Intent(TokensRegistrados.this, openWebSite.class);
                                finish();
                            }
                            if (intent != null) {
                                TokensRegistrados.this.startActivity(intent);
                            }
                        }
                        // Returning false leaves the drawer's own handling of the click in place.
                        return false;
                    }
                }).withSavedInstance(savedInstanceState).withShowDrawerOnFirstLaunch(true).build();



        // no token selected yet
        selectionMade = 0;
        // TextViews
        messageView = (TextView) findViewById(R.id.txvMensaje);

        // ListViews
        tokenList = (ListView) findViewById(R.id.list);

        // Buttons
        Button botonSelecciona = (Button) findViewById(R.id.botonSelecciona);
        Button botonElimina = (Button) findViewById(R.id.botonElimina);
        Button botonRegresar = (Button) findViewById(R.id.botonRegresar);

        // Set the ArrayAdapter
        tokenAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, tokenItems);
        // Get data from Shared Preferences
        SharedPreferences prefFormValues = getSharedPreferences("MONFORM2", Context.MODE_PRIVATE);
        // The "null" default marks that nothing was ever stored; an empty string is also treated
        // as no codes.
        String tokensTemp = prefFormValues.getString("tokens","null");

        if (!tokensTemp.equals("null") && tokensTemp.length() > 0) {
            messageView.setText("");
            // Example: "Casa:a1,Auto:b2" gives rows "1.- Casa" and "2.- Auto".
            String[] tokensArreglo = tokensTemp.split(",");
            int intCountToken = tokensArreglo.length;
            int count = 1;
            Log.i(logTag, "Logitud tokens:" + intCountToken);
            for (int w = 0; w < intCountToken; w++) {
                String[] datosTokens = tokensArreglo[w].split(":");
                tokenItems.add(count+".- "+datosTokens[0]);
                count = count + 1;
                tokenAdapter.notifyDataSetChanged();
            }
        } else {
            messageView.setText("Aun no tiene Codigos guardados.");
        }

        // Attach the adapter to a ListView
        tokenList.setAdapter(tokenAdapter);

        // Create OnItemClickListener
        tokenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Rows come from the same split string, so the position indexes the stored pairs
                // directly.
                selectedIndex = position;
                String tokenTemporal = "";
                if (selectedIndex != -1){ //si selecciono algun elemento;
                    // Get data from Shared Preferences
                    SharedPreferences prefTokens = getSharedPreferences("MONFORM2", Context.MODE_PRIVATE);
                    String cadenaTokens = prefTokens.getString("tokens","null");
                    if(!cadenaTokens.equals("null")) {
                        // The stored string is read again because the row text holds only the
                        // name, and the token sits after the colon.
                        tokenTemporal = cadenaTokens.split(",")[selectedIndex];
                    }
                    String[] datosTokens = tokenTemporal.split(":");
                    // Saved Login Preferences
                    SharedPreferences pref = getSharedPreferences("MONFORM1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    // Writing fPass in MONFORM1 makes this the token that getSavedPass returns to
                    // the monitoring service on its next start command. commit writes
                    // synchronously.
                    edit.putString("fPass", datosTokens[1]);
                    edit.commit();
                    selectionMade = 1;
                    selectedToken = datosTokens[1];
                    Log.i(logTag, "Token seleccionado:" + selectedIndex);
                }
                if(selectedIndex == -1) {
                    Context context = getApplicationContext();
                    CharSequence text = "No selecciono ningun Item.";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            }
        });

        botonSelecciona.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map only after a row has been tapped during this visit; this screen is
                // finished so it is not kept underneath.
                if(selectionMade == 1 && !selectedToken.equals("")) {
                    finish();
                    Intent intent = new Intent(TokensRegistrados.this, MapaActivity.class);
                    startActivity(intent);
                }
                if(selectionMade == 0) {
                    Context context = getApplicationContext();
                    CharSequence text = "No seleccionó ningún Item.";
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            }
        });
        botonElimina.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteToken stays true only when nothing was deleted. After a deletion the
                // picked row is gone, so the selection is reset at the end.
                boolean deleteToken = true;
                // The list's multiple-choice check marks; they are cleared after a deletion so no
                // row stays ticked once the rows are renumbered.
                SparseBooleanArray deletions = tokenList.getCheckedItemPositions();
                if(selectionMade == 1 && !selectedToken.equals("")) {
                    // Removing through the adapter and then clearing tokenItems leaves an empty
                    // list. The loop below refills it from storage without the chosen pair.
                    tokenAdapter.remove(tokenItems.get(selectedIndex));
                    tokenItems.clear();
                    // Get data from Shared Preferences
                    SharedPreferences prefTokens = getSharedPreferences("MONFORM2", Context.MODE_PRIVATE);
                    String cadenaTokens = prefTokens.getString("tokens", "null");
                    int cadenaTokensNueva = 1;
                    String cadenaTemporal = "";
                    if (!cadenaTokens.equals("null")) {
                        String[] tokensArreglo = cadenaTokens.split(",");

                        int intCountToken = tokensArreglo.length;
                        cadenaTokensNueva = 1;
                        // Keeps every pair except index selectedIndex, each followed by a comma,
                        // and renumbers from 1. Example: removing index 0 of "Casa:a1,Auto:b2"
                        // stores "Auto:b2," and shows "1.- Auto". The trailing comma does no harm
                        // because split drops trailing empty strings.
                        for (int w = 0; w < intCountToken; w++) {
                            if (selectedIndex != w) {
                                cadenaTemporal = cadenaTemporal + tokensArreglo[w] + ",";
                                String[] datosTokens = tokensArreglo[w].split(":");
                                tokenItems.add(cadenaTokensNueva + ".- " + datosTokens[0]);
                                cadenaTokensNueva = cadenaTokensNueva + 1;
                            }
                        }
                        // Guarda en SharedPreferences MONFORM2 -> tokens
                        if (cadenaTemporal.length() == 0) {
                            // Nothing is left, so the whole MONFORM2 file is cleared. The next
                            // load then sees the "null" default and shows the no-codes message.
                            prefTokens.edit().clear().commit();
                            deleteToken = false;
                        } else {
                            SharedPreferences.Editor edit = prefTokens.edit();
                            edit.putString("tokens", cadenaTemporal);
                            edit.commit();
                            deleteToken = false;
                        }
                    }
                    deletions.clear();
                    tokenAdapter.notifyDataSetChanged();

                }
                // Without a tapped row the button only shows a toast.
                if(selectionMade == 0) {
                    Context context = getApplicationContext();
                    CharSequence text = "No seleccionó ningún Item.";
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
                if (deleteToken) return;
                selectionMade = 0;
            }
        });
        botonRegresar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the main screen, finishing this one so it is not kept underneath.
                finish();
                Intent intent = new Intent(TokensRegistrados.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * On the back key, finishes this screen and opens the main screen, returning true to mark the
     * key consumed. Every other key still goes to the superclass first but is reported as not
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        super.onKeyDown(keyCode, e);
        boolean tecla = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            tecla = true;

            Intent intent = new Intent(this, MainActivity.class);

            finish();
            startActivity(intent);

        }

        return tecla;
    }


    /**
     * The drawer and the header add their state to the bundle before the superclass saves it.
     * onCreate hands the same bundle back through withSavedInstance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = drawer.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        outState = accountHeader.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

}
