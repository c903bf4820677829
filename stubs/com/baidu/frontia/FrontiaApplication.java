// Stand-in for Baidu Frontia: a plain Application, the base of MainApplication.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
