package com.solmebex.yumeiadv;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.microsoft.codepush.react.CodePush;
import com.remobile.toast.RCTToastPackage;
import com.solmebex.yumeiadv.rct.RCTPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import tech.yas.rn.rnnim.NIMPackage;

public class MainActivity extends ReactActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "Yumeiadv";
    }

    /**
     * Returns whether dev mode should be enabled.
     * This enables e.g. the dev menu.
     */
    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    @Nullable
    protected String getJSBundleFile() {
        return CodePush.getBundleUrl();
    }

    /**
     * A list of packages used by the app. If the app uses additional views
     * or modules besides the default ones, add more packages here.
     */
    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.asList(
            new MainReactPackage(),
            new ImagePickerPackage(),
            new NIMPackage(),
            new RCTPackage(this),
            new RCTToastPackage(),
            new CodePush("YOUR_CODEPUSH_DEPLOYMENT_KEY", MainActivity.this, BuildConfig.DEBUG)
        );
    }
}
