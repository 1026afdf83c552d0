package com.jalverex.common;

import androidx.multidex.MultiDexApplication;

/**
 * All application subclasses should extend this application class
 */
public abstract class BaseApplication extends MultiDexApplication {

}
