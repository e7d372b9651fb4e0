// Stand-in for the FontAwesome typeface library: only the icon names the drawer items use (the
// icon font itself is not here).
package com.mikepenz.fontawesome_typeface_library;

public class FontAwesome {

    public enum Icon {
        faw_home, faw_database, faw_cog, faw_sign_in, faw_whatsapp, faw_share_alt, faw_question, faw_times
    }
}
