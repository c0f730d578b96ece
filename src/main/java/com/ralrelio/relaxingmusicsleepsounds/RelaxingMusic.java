/*
 * Application subclass that adds nothing to the platform Application class.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.app.Application;

public class RelaxingMusic extends Application {}
