/*
 * An Activity subclass that declares no members and adds no behaviour.
 */
package com.valvalio.appclient.code;

import android.app.Activity;

public class CommentDialog extends Activity
{
}
