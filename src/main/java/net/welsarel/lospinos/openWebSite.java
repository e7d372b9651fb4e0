/*
 * Shows a fixed portal page in a WebView beneath a toolbar and the app's navigation drawer.
 * onCreate loads the page and marks this screen open through MainActivity.sitioWebOpen. It stores
 * the instance in a static field so other screens can finish it, then builds the account header
 * before the drawer that uses it. Drawer clicks start other screens, some of which finish this one
 * first, and the exit item closes every screen flagged open before killing the process.
 * onSaveInstanceState writes the drawer and header state into the bundle that onCreate hands back
 * to both builders.
 */
package net.welsarel.lospinos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class openWebSite extends AppCompatActivity {
    /**
     * Set to the newest instance in onCreate; finishActivity acts on whichever instance was stored
     * last.
     */
    private static Activity activity;
    private WebView webView;

    private AccountHeader accountHeader = null;
    private Drawer drawer = null;

    /**
     * compact picks the header's compact layout, and the saved bundle lets the header restore its
     * state after recreation. This must run before the drawer is built, because the drawer takes
     * accountHeader.
     */
    private void buildAccountHeader(boolean compact, Bundle savedInstanceState) {
        //Handle the AccountHeader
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
        setContentView(R.layout.sitio_web);

        // Read by the exit item on every screen to decide whether this activity must be finished
        // too.
        MainActivity.sitioWebOpen = true;

        webView = (WebView) findViewById(R.id.miWebView);
        // Installed before loadUrl, so links followed from the first page already stay in this
        // view.
        webView.setWebViewClient(new SiteWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("https://www.route-provider-portal.example/usuarios/app");

        // Until onCreate reaches this line, finishActivity still refers to whatever instance was
        // stored before.
        activity = this;

        // Handle Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // Registered as the action bar before the drawer is attached to this toolbar below.
        setSupportActionBar(toolbar);

        buildAccountHeader(false, savedInstanceState);

        // The click handler goes by item identifiers, not list positions, so dividers and
        // reordering do not change which action runs. Every item except exit takes its text color
        // from MainActivity.primaryColor, which Color.parseColor must accept or onCreate throws.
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
                    public boolean onNavigationClickListener(View v) {
                        // Closes this screen and returns true to report the navigation click as
                        // handled.
                        finish();
                        return true;
                    }
                })
                // define the behavior of the navigation (what happens if you click on an item)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        //check if the drawerItem is set. there are different reasons for the drawerItem to be null
                        //--> click on the header
                        //--> click on the footer
                        //those items don't contain a drawerItem

                        if (drawerItem != null) {
                            Intent intent = null;
                            // Home, settings and help finish this screen before the next one
                            // starts; tokens and contact leave it on the back stack, so pressing
                            // back returns here.
                            if (drawerItem.getIdentifier() == 1) {
                                intent = new Intent(openWebSite.this, MainActivity.class);
                                finish();
                            } else if (drawerItem.getIdentifier() == 2) {
                                intent = new Intent(openWebSite.this, TokensRegistrados.class);
                            } else if (drawerItem.getIdentifier() == 3) {
                                intent = new Intent(openWebSite.this, Configuracion.class);
                                finish();
                            } else if (drawerItem.getIdentifier() == 4) {
                                // Hands the contact link to whichever app handles the view intent.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"));
                            } else if (drawerItem.getIdentifier() == 5) {
                                // Sharing is left to MainActivity, and no intent is started here.
                                MainActivity.shareApp();
                            } else if (drawerItem.getIdentifier() == 6) {
                                intent = new Intent(openWebSite.this, Acercade.class);
                                finish();
                            } else if (drawerItem.getIdentifier() == 7) {
                                // Finishes each screen whose open flag is set through its static
                                // hook, then this one, and finally ends the whole process.
                                if (MainActivity.acercadeOpen) {
                                    Acercade.finishActivity();
                                }
                                if (MainActivity.compartirOpen) {
                                    Compartir.finishActivity();
                                }
                                if (MainActivity.configuracionOpen) {
                                    Configuracion.finishActivity();
                                }
                                if (MainActivity.tokensOpen) {
                                    TokensRegistrados.finishActivity();
                                }
                                if (MainActivity.ready) {
                                    MainActivity.closeActivity();
                                }
                                if (MainActivity.mapaOpen) {
                                    MapaActivity.cerrarActividad();
                                }
                                if (MainActivity.sitioWebOpen) {
                                    openWebSite.finishActivity();
                                }
                                finish();
                                Process.killProcess(Process.myPid());
                            } else if (drawerItem.getIdentifier() == 10) {

                            }

                            // The intent stays null for share, exit and identifier 10, which is
                            // why it is checked before starting.
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }

                        // Every click that reaches here, including a null drawerItem from the
                        // header or footer, returns false.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

    }



    // Handle SaveInstance
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = drawer.saveInstanceState(outState);

        //add the values which need to be saved from the accountHeader to the bundle
        outState = accountHeader.saveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    private class SiteWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loads every requested address in this same view instead of handing it to another
            // app; returning true tells the WebView the request has been handled.
            view.loadUrl(url);

            return true;
        }
    }

}
