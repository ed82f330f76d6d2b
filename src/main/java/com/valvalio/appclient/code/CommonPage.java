/*
 * An empty Activity subclass, used as the parent of FavDialog.
 */
package com.valvalio.appclient.code;

import android.app.Activity;

public class CommonPage extends Activity
{
}
