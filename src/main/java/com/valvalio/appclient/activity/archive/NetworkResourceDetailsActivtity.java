/*
 * Declares an activity that inherits everything from JSONWadeActivity and adds nothing.
 */
package com.valvalio.appclient.activity.archive;

import com.valvalio.appclient.activity.JSONWadeActivity;

public class NetworkResourceDetailsActivtity extends JSONWadeActivity{
}
