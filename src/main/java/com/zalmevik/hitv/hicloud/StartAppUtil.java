/*
 * Abstract entry point for launching an app by package name. getInstance hands back the
 * implementation supplied by AppStarter.getInstance2. The overloads add backToHome and
 * fixedFullscreen flags, and startAppIntent returns an Intent instead of starting the app.
 */
package com.zalmevik.hitv.hicloud;

import android.content.Context;
import android.content.Intent;

import com.zalmevik.hitv.hicloud.startapp.AppStarter;

public abstract class  StartAppUtil {
	
	protected StartAppUtil(){
	}
	
    public static StartAppUtil getInstance() {
		return AppStarter.getInstance2();
    }
    
    public abstract void startApp(Context context, String packageName);
    
    public abstract Intent startAppIntent(Context context, String packageName);
    
    public abstract void startApp(Context context, String packageName, boolean backToHome);
    
    public abstract void startApp(Context context, String packageName,
			boolean backToHome, boolean fixedFullscreen);
    
}
