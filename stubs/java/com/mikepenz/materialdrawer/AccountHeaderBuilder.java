// Stand-in for Material Drawer's AccountHeaderBuilder: a header that shows one drawable.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;

public class AccountHeaderBuilder {
    private Activity activity;
    private int imagen;

    public AccountHeaderBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AccountHeaderBuilder withHeaderBackground(int imagen) {
        this.imagen = imagen;
        return this;
    }

    /**
     * Ignored here, unlike the library: compact style and saved state change nothing.
     */
    public AccountHeaderBuilder withCompactStyle(boolean compacto) {
        return this;
    }

    public AccountHeaderBuilder withSavedInstance(Bundle savedInstanceState) {
        return this;
    }

    public AccountHeader build() {
        return new AccountHeader(activity, imagen);
    }
}
