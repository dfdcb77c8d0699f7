/*
 * Static hub that plugins and the host share. init stores the context, creates a main-looper
 * Handler and makes Wrapper parse the developer info, so it must run before plugins are created.
 * initPlugin loads a plugin class by name, builds it with the stored context, and calls its
 * initSDK when the class name contains a known category word. runOnMainThread and runOnGLThread
 * choose a delivery route from the registered handler or view. The lifecycle methods forward host
 * activity events to every registered IActivityCallback in the order they were added.
 */
package com.lorravel.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public class PluginWrapper {
    /**
     * Skyline SDK 版本号
     */
    public static final String SKYLINE_SDK_VERSION = "2.0.0";
    private static final String TAG = "PluginWrapper";
    /**
     * Used by runOnGLThread only when no GLSurfaceView has been set.
     */
    protected static Handler sGLThreadHandler = null;
    protected static Handler sMainThreadHandler = null;
    protected static GLSurfaceView sGLSurfaceView = null;
    /**
     * Callbacks are only ever added, never removed, so each registration receives every later
     * lifecycle event.
     */
    private static Vector<IActivityCallback> mActivityCallback = new Vector<>();
    static Context sContext = null;

    /**
     * Reads a public field named PluginType by reflection. Any failure, such as a missing field, a
     * non-Integer value or a null plugin, is logged and gives -1.
     */
    protected static int getPluginType(Object plugin){
        int nRet = -1;
        try {
            Class<?> classType = plugin.getClass();
            Field typeField = classType.getField("PluginType");
            nRet = (Integer) typeField.get(plugin);
        } catch (Exception e) {
            PluginHelper.LogE(TAG, "", e);
            nRet = -1;
        }
        return nRet;
    }

    public static void init(Context context) {
        sContext = context;

        // The handler is created once and reused on later init calls, while the context is
        // replaced each time.
        if (null == sMainThreadHandler) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }

        // Must come after sContext is assigned, since the developer info is parsed from this
        // context.
        Wrapper.analysisDeveloperInfo(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Replaces the context without creating the main handler or parsing developer info.
     */
    protected static void initFromNativeActivity(Activity activity) {
        sContext = activity;
    }

    /**
     * Falls back to Activity.runOnUiThread when no handler exists. If neither is available, the
     * runnable is not run at all.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (sMainThreadHandler != null) {
            sMainThreadHandler.post(runnable);
        } else if (sContext != null && sContext instanceof Activity) {
            ((Activity)sContext).runOnUiThread(runnable);
        }
    }

    /**
     * Route priority is the GLSurfaceView queue, then the GL handler, then a synchronous run on
     * the caller's thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        if (sGLSurfaceView != null) {
            sGLSurfaceView.queueEvent(runnable);
        } else if (sGLThreadHandler != null) {
            sGLThreadHandler.post(runnable);
        } else {
            PluginHelper.LogI(TAG, "call back invoked on main thread");
            runnable.run();
        }
    }

    /**
     * Nothing stops the same callback from being added twice, in which case it receives every
     * event twice.
     */
    public static void setActivityCallback(IActivityCallback callback) {
        mActivityCallback.add(callback);
    }

    public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        sGLSurfaceView = glSurfaceView;
    }

    /**
     * Accepts slash-separated names, e.g. "a/b/UserX" becomes "a.b.UserX". The class needs a
     * constructor taking a single Context. Returns null if the class is missing, construction
     * fails or no context is set.
     */
    protected static Object initPlugin(String className) {
        PluginHelper.LogI(TAG, "class name : ----" + className + "----");
        Object obj = null;
        Class<?> classType = null;
        try {
            classType = Class.forName(className.replace('/', '.'));
            Constructor<?> classConstruct;
            try {
                Context context = getContext();
                if (context != null) {
                    classConstruct = classType.getDeclaredConstructor(Context.class);
                    obj = classConstruct.newInstance(context);

                    // Matching is by substring anywhere in the fully qualified name, checked in
                    // this order. A class whose name contains none of these words is still
                    // constructed, but initSDK is never called.
                    String name = obj.getClass().getName();
                    if (name.indexOf("User") != -1) {
                        invokeInitSDK(classType, obj);
                    } else if (name.indexOf("Ads") != -1) {
                        invokeInitSDK(classType, obj);
                    } else if (name.indexOf("Analytics") != -1) {
                        invokeInitSDK(classType, obj);
                    } else if (name.indexOf("IAP") != -1) {
                        invokeInitSDK(classType, obj);
                    } else if (name.indexOf("Push") != -1) {
                        invokeInitSDK(classType, obj);
                    } else if (name.indexOf("Social") != -1) {
                        invokeInitSDK(classType, obj);
                    } else if (name.indexOf("Share") != -1) {
                        invokeInitSDK(classType, obj);
                    }
                } else {
                    PluginHelper.LogE(TAG, "Plugin " + className  + " wasn't initialized.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                obj = null;
            }
        } catch (ClassNotFoundException e) {
            PluginHelper.LogE(TAG, "Class " + className  + " not found.");
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Looks up a public no-argument initSDK, including inherited ones. Exceptions from the lookup
     * or from initSDK itself are logged and swallowed.
     */
    private static void invokeInitSDK(Class<?> classType, Object obj){
        Method initMethod = null;
        try {
            initMethod = classType.getMethod("initSDK");
            if(initMethod != null) {
                initMethod.invoke(obj);
            }
        } catch (Exception e) {
            PluginHelper.LogE(TAG, "", e);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each call is dispatched in registration order. An exception thrown by one callback stops
        // the callbacks after it from running.
        for (int i = 0; i < mActivityCallback.size(); i++) {
            mActivityCallback.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        for (int i = 0; i < mActivityCallback.size(); i++) {
            mActivityCallback.get(i).onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (int i = 0; i < mActivityCallback.size(); i++) {
            mActivityCallback.get(i).onNewIntent(intent);
        }
    }

    public static void onPause() {
        for (int i = 0; i < mActivityCallback.size(); i++) {
            mActivityCallback.get(i).onPause();
        }
    }

    public static void onRestart() {
        for (int i = 0; i < mActivityCallback.size(); i++) {
            mActivityCallback.get(i).onRestart();
        }
    }

    public static void onResume() {
        for (int i = 0; i < mActivityCallback.size(); i++) {
            mActivityCallback.get(i).onResume();
        }
    }

    public static void onStop() {
        for (int i = 0; i < mActivityCallback.size(); i++) {
            mActivityCallback.get(i).onStop();
        }
    }
}
