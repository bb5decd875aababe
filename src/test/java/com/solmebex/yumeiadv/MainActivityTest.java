/*
 * Robolectric helpers shared by the module tests, plus one test of MainActivity's start-up. start
 * builds an activity taken through setup. modules and module build native modules from its
 * RCTPackage only. settle calls a promise-returning module method and pumps the main looper until
 * it resolves or rejects. Other test classes call these static helpers, so changing them changes
 * every module test.
 */
package com.solmebex.yumeiadv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solmebex.yumeiadv.rct.RCTPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as Android does; the host gives it a native library folder. */
    public static MainActivity start() {
        // This is set before buildActivity so that it is already in place when setup() creates,
        // starts and resumes the activity. It points at the files directory, a path that exists.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getPath();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The native modules of MainActivity's RCTPackage, as the bridge makes them for a context. */
    public static List<NativeModule> modules(MainActivity activity, ReactApplicationContext context) {
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : activity.getPackages()) {
            // Other packages are skipped. Each call builds a fresh set of modules, in RCTPackage's
            // order.
            if (reactPackage instanceof RCTPackage) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
        }
        return modules;
    }

    /** The module named so, on a React context resumed with the activity. */
    public static NativeModule module(MainActivity activity, String name) {
        ReactApplicationContext context = new ReactApplicationContext(activity);
        // Resuming with the activity gives modules on this context a current activity. A context
        // left unresumed, as in RCTAlipayTest's rejection test, has none.
        context.onResume(activity);
        for (NativeModule module : modules(activity, context)) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new AssertionError("no module " + name);
    }

    /**
     * Calls a @ReactMethod with the bridge's Promise and runs the main looper until it settles:
     * gives {value} when it resolves, {null, code} when it rejects.
     */
    public static Object[] settle(Consumer<Promise> method) throws InterruptedException {
        // Slot 0 takes the resolved value and slot 1 the rejection code. Slot 2 stays null while
        // the promise is pending and becomes true once either callback runs, which the loop below
        // tests.
        Object[] settled = new Object[3];
        method.accept(new PromiseImpl(args -> {
            settled[0] = args[0];
            settled[2] = true;
        }, args -> {
            settled[1] = ((ReadableMap) args[0]).getString("code");
            settled[2] = true;
        }));
        // The loop runs at most 500 rounds of about 10 ms, so roughly five seconds. Each round
        // runs tasks posted to the main thread, where work from background threads lands, then
        // sleeps so those threads can progress.
        for (int i = 0; i < 500 && settled[2] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("promise settled", settled[2]);
        return settled;
    }

    @Test
    public void startsWithItsPackagesAndModules() {
        MainActivity activity = start();
        // There are six packages in all, yet only RCTPackage contributes to the names checked
        // below.
        assertEquals(6, activity.getPackages().size());
        assertEquals("assets://index.android.bundle", activity.getJSBundleFile());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
        List<String> names = new ArrayList<>();
        // A context that was not resumed is enough here, since only module names are read.
        for (NativeModule module : modules(activity, new ReactApplicationContext(activity))) {
            names.add(module.getName());
        }
        assertEquals(List.of("RCTAlipay", "RCTAppUpdater", "env"), names);
    }
}
