/*
 * An empty subclass of CommonPage, so it behaves as a plain Activity.
 */
package com.valvalio.appclient.code;

public class FavDialog extends CommonPage
{
}
