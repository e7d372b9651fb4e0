// Stand-in for Google Play services' Api handle (a Google service, not rebuilt).
package com.google.android.gms.common.api;

public class Api {
}
