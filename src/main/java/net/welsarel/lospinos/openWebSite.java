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
import com.mikepenz.materialdrawer.b_2;
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d.k;
import com.mikepenz.materialdrawer.d_2;

/**
 * Screen that shows the portal page in a WebView, with the same navigation drawer the other
 * screens use.
 */
public class openWebSite extends AppCompatActivity {
    /**
     * Holds the most recently created instance so that other screens can close it through
     * finishActivity.
     */
    private static Activity activity;
    private WebView webView;

    private com.mikepenz.materialdrawer.a_2 accountHeader = null;
    private c_2 drawer = null;

    private void buildAccountHeader(boolean savedInstanceState, Bundle bundle) {
        //Handle the AccountHeader
        accountHeader = new b_2()
                .a(this)
                .a(R.drawable.header)
                .a(savedInstanceState)
                .a(bundle)
                .a();
    }

    public static void finishActivity() {
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (drawer != null && drawer.c()) {
            drawer.b();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sitio_web);

        // Marks this screen as open so that the exit item finishes it.
        MainActivity.flag = true;

        webView = (WebView) findViewById(R.id.miWebView);
        webView.setWebViewClient(new SiteWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("https://www.route-provider-portal.example/usuarios/app");

        // Set only after the page load has been started, so finishActivity before onCreate has run
        // would dereference null.
        activity = this;

        // Handle Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        buildAccountHeader(false, savedInstanceState);

        // The numbers given to the items are the identifiers matched in the click handler below,
        // so renumbering an item means changing both places.
        drawer = new d_2()
                .a(this)
                .a(toolbar)
                .a(true)
                .a(accountHeader)
                .a(
                        new k().a(R.string.drawer_item_home).b(Color.parseColor(MainActivity.primaryColor)).a(FontAwesome.a_2.faw_home).a(1L),
                        new k().a(R.string.drawer_item_tokens).b(Color.parseColor(MainActivity.primaryColor)).a(FontAwesome.a_2.faw_database).a(2L),
                        new k().a(R.string.drawer_item_settings).b(Color.parseColor(MainActivity.primaryColor)).a(FontAwesome.a_2.faw_cog).a(3L),
                        new com.mikepenz.materialdrawer.d.f(),
                        new k().a(R.string.drawer_item_sitioweb).b(Color.parseColor(MainActivity.primaryColor)).a(FontAwesome.a_2.faw_sign_in).a(10L),
                        new com.mikepenz.materialdrawer.d.f(),
                        new k().a(R.string.drawer_item_contact).b(Color.parseColor(MainActivity.primaryColor)).a(FontAwesome.a_2.faw_whatsapp).a(4L),
                        new k().a(R.string.drawer_item_share).b(Color.parseColor(MainActivity.primaryColor)).a(FontAwesome.a_2.faw_share_alt).a(5L),
                        new k().a(R.string.drawer_item_help).b(Color.parseColor(MainActivity.primaryColor)).a(FontAwesome.a_2.faw_question).a(6L),
                        new com.mikepenz.materialdrawer.d.f(),
                        new k().a(R.string.drawer_item_exit).a(FontAwesome.a_2.faw_times).a(7L)
                )
                .a(new c_2.d() {
                    @Override
                    public boolean a(View v) {
                        finish();
                        return true;
                    }
                })
                // define the behavior of the navigation (what happens if you click on an item)
                .a(new c_2.a_2() {
                    @Override
                    public boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 drawerItem) {
                        //check if the drawerItem is set. there are different reasons for the drawerItem to be null
                        //--> click on the header
                        //--> click on the footer
                        //those items don't contain a drawerItem

                        if (drawerItem != null) {
                            Intent intent = null;
                            // Items 1, 3 and 6 finish this screen before opening their target,
                            // while item 2 leaves it on the back stack.
                            if (drawerItem.c() == 1) {
                                intent = new Intent(openWebSite.this, MainActivity.class);
                                finish();
                            } else if (drawerItem.c() == 2) {
                                intent = new Intent(openWebSite.this, TokensRegistrados.class);
                            } else if (drawerItem.c() == 3) {
                                intent = new Intent(openWebSite.this, Configuracion.class);
                                finish();
                            } else if (drawerItem.c() == 4) {
                                // Opens the contact link through whatever app handles ACTION_VIEW
                                // for it, not inside this WebView.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"));
                            } else if (drawerItem.c() == 5) {
                                // Share starts no intent here, so intent stays null and nothing is
                                // started below.
                                MainActivity.shareApp();
                            } else if (drawerItem.c() == 6) {
                                intent = new Intent(openWebSite.this, Acercade.class);
                                finish();
                            } else if (drawerItem.c() == 7) {
                                // Exit finishes every screen whose open flag is set, then ends the
                                // whole process.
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
                                // The flag is set in onCreate, so this finishes the instance held
                                // in the static field, which may be this same screen.
                                if (MainActivity.flag) {
                                    openWebSite.finishActivity();
                                }
                                finish();
                                // Runs after all the finish calls, so nothing after this line
                                // executes.
                                Process.killProcess(Process.myPid());
                            } else if (drawerItem.c() == 10) {

                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }

                        return false;
                    }
                })
                .a(savedInstanceState)
                .b(true)
                .e();

    }



    // Handle SaveInstance
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = drawer.a(outState);

        //add the values which need to be saved from the accountHeader to the bundle
        outState = accountHeader.a(outState);

        super.onSaveInstanceState(outState);
    }

    private class SiteWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link is loaded inside this WebView, and returning true stops the system from
            // also handling it.
            view.loadUrl(url);

            return true;
        }
    }

}
