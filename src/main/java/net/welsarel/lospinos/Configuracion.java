/*
 * Shows the app's settings screen, loading preferences from an XML resource into a
 * PreferenceActivity. It uses an AppCompatDelegate to get a support toolbar and a navigation
 * drawer with an account header, which this plain activity base would not otherwise have. Every
 * lifecycle callback is forwarded to that one delegate. A static reference to the running instance
 * and the MainActivity.configuracionOpen flag let other screens close this one. The drawer's exit
 * item uses the same kind of flags to finish each open screen before ending the process.
 */
package net.welsarel.lospinos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class Configuracion extends PreferenceActivity {
    private AppCompatDelegate delegate;
    /**
     * Set only in onCreate, so finishActivity works only after an instance has been created; until
     * then it is null.
     */
    private static Activity currentActivity = null;
    private AccountHeader accountHeader = null;
    private Drawer drawer = null;

    public static void finishActivity() {
        currentActivity.finish();
    }

    /**
     * Created lazily and then reused, so installViewFactory, onCreate, setContentView and the
     * later lifecycle forwards all reach the same delegate. The null argument means no AppCompat
     * callback is registered.
     */
    private AppCompatDelegate getAppCompatDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(Configuracion.this, null);
        }
        return delegate;
    }

    private void setToolbar(Toolbar toolbar) {
        getAppCompatDelegate().setSupportActionBar(toolbar);
    }

    /**
     * The saved bundle lets the header restore its own state after recreation. onCreate passes
     * false, so the full-size header style is used.
     */
    private void buildAccountHeader(boolean compact, Bundle savedInstanceState) {
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header) //settings drawable as background
                .withCompactStyle(compact)
                .withSavedInstance(savedInstanceState) //pass the bundle of your activity to the builder
                .build();
    }

    /**
     * The back key is answered by finishing this screen and starting MainActivity. Returning true
     * reports the key as handled. super.onKeyDown still runs first for every key, and its result
     * is ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Stays false for any key other than back.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MainActivity.class);
            finish();
            startActivity(i);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        //if drawer is open close the drawer with animation on "back press"
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The first two delegate calls come before super.onCreate so AppCompat can take over view
     * inflation before any layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getAppCompatDelegate().installViewFactory();
        getAppCompatDelegate().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView below, so the delegate inflates the layout.
        setContentView(R.layout.configuracion_main);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferencias);

        // Other screens read this flag to know whether Configuracion.finishActivity may be called.
        MainActivity.configuracionOpen = true;
        currentActivity = this;
        // The configuracion_main layout must contain a view with id toolbar; otherwise the
        // following calls run on null.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); //find our toolbar
        toolbar.setTitleTextColor(Color.WHITE); //set a text color for the toolbar
        setToolbar(toolbar); //set the toolbar

        //build the account header
        buildAccountHeader(false, savedInstanceState);


        //Now create your drawer and pass the AccountHeader
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)

                .withAccountHeader(accountHeader)

                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_home).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_home).withIdentifier(1L)
                        ,
                        new PrimaryDrawerItem().withName(R.string.drawer_item_tokens).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_database).withIdentifier(2L)
                        ,
                        new PrimaryDrawerItem().withName(R.string.drawer_item_settings).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_cog).withIdentifier(3L)
                        ,

                        new DividerDrawerItem()
                        ,

                        new PrimaryDrawerItem().withName(R.string.drawer_item_sitioweb).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_sign_in).withIdentifier(10L)
                        ,

                        new DividerDrawerItem()
                        ,

                        new PrimaryDrawerItem().withName(R.string.drawer_item_contact).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_whatsapp).withIdentifier(4L)
                        ,

                        new PrimaryDrawerItem().withName(R.string.drawer_item_share).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_share_alt).withIdentifier(5L)
                        ,

                        new PrimaryDrawerItem().withName(R.string.drawer_item_help).withTextColor(Color.parseColor(MainActivity.primaryColor)).withIcon(FontAwesome.Icon.faw_question).withIdentifier(6L)

                        ,
                        new DividerDrawerItem()
                        ,


                        new PrimaryDrawerItem().withName(R.string.drawer_item_exit).withIcon(FontAwesome.Icon.faw_times).withIdentifier(7L)
                ) // add the items we want to use with our Drawer
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener()
                {
                    // Tapping the toolbar's navigation control closes this screen instead of
                    // toggling the drawer.
                    @Override
                    public boolean onNavigationClickListener(View drawerItem) {
                        finish();
                        return true;
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem drawerItem) {
                        // Items are told apart by identifier: 1 home, 2 tokens, 3 settings, 4
                        // contact link, 5 share, 6 help, 7 exit, 10 web site. Identifier 3 matches
                        // no branch, so choosing settings here does nothing. Dividers are never
                        // matched either.
                        if (drawerItem != null) {
                            Intent intent = null;
                            // Branches that open another app screen finish this one first. The
                            // intent is still started at the end, because finish only takes effect
                            // after this method returns.
                            if (drawerItem.getIdentifier() == 1) {
                                intent = new Intent(Configuracion.this, MainActivity.class);
                                finish();
                            } else if (drawerItem.getIdentifier() == 2) {
                                intent = new Intent(Configuracion.this, TokensRegistrados.class);
                                finish();
                            }
                            else if (drawerItem.getIdentifier() == 4) {
                                // Opens a fixed web link with an external viewer. This screen is
                                // not finished, so the user comes back to it.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100100"));
                            } else if (drawerItem.getIdentifier() == 5) {
                                // Leaves intent null, so nothing is started below.
                                MainActivity.shareApp();
                            } else if (drawerItem.getIdentifier() == 6) {
                                intent = new Intent(Configuracion.this, Acercade.class);
                                finish();
                            } else if (drawerItem.getIdentifier() == 7) {

                                // close every open screen, then end the process
                                if (MainActivity.acercadeOpen)
                                    Acercade.finishActivity();
                                if (MainActivity.compartirOpen)
                                    Compartir.finishActivity();
                                if (MainActivity.tokensOpen) {
                                    TokensRegistrados.finishActivity();
                                }
                                if (MainActivity.ready) {
                                    MainActivity.closeActivity();
                                }
                                if (MainActivity.mapaOpen)
                                    MapaActivity.cerrarActividad();

                                if (MainActivity.sitioWebOpen)
                                    openWebSite.finishActivity();

                                finish();
                                // Ends the whole app process, so nothing after this branch runs
                                // for identifier 7.
                                Process.killProcess(Process.myPid());

                            } else if (drawerItem.getIdentifier() == 10) {
                                intent = new Intent(Configuracion.this, openWebSite.class);
                                finish();
                            }

                            if (intent != null) {
                                Configuracion.this.startActivity(intent);
                            }
                        }
                        // Returning false does not consume the click, which lets the drawer
                        // library run its default handling, such as closing the drawer.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build(); //build the drawer
    }

    /**
     * Routes the layout through the delegate, so AppCompat views such as the toolbar are inflated
     * with support styling.
     */
    @Override
    public void setContentView(int layoutResId) {
        getAppCompatDelegate().setContentView(layoutResId);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getAppCompatDelegate().onPostResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getAppCompatDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAppCompatDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getAppCompatDelegate().onDestroy();
    }

    /**
     * drawer and accountHeader are built in onCreate, so this relies on onCreate having finished.
     * Both write their state into outState before super saves it, and their withSavedInstance
     * calls in onCreate read it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Add the drawer to our activity state
        outState = drawer.saveInstanceState(outState);

        // Add the account header to our state
        outState = accountHeader.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
