/*
 * Follows a cold start with the backend replacement running. The launcher intent must resolve to
 * LoadActivity, the guide pager is moved to its third and last page, and the intent that page's
 * picture starts is used to build MainActivity. Each of the five tabs is then opened and waited on
 * for a seeded text, which is printed. The cart tab is opened once as a visitor, then again after
 * a login. A picture of the first tab is written to a PNG file.
 */
package com.dalbelix.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.Screens;
import com.dalbelix.activity.loging.LoadActivity;
import com.dalbelix.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: from the launcher intent through the splash's guide pages to MainActivity's five tabs,
 * each filled from the backend replacement. It prints what each tab shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherIntoFiveFilledTabs() throws Exception {
        // The backend is started before any screen is built, so the splash and the tabs can reach
        // it.
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadActivity.class.getName(), launch.getComponent().getClassName());

        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        ViewPager guide = (ViewPager) load.findViewById(R.id.guanggao);
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(2, false);
        // Idling the main looper lets the pager lay out the page it was moved to before its child
        // is looked up.
        ShadowLooper.idleMainLooper();
        // The last child is taken as the third guide page, the one whose picture leads on to the
        // main screen.
        ViewGroup lastPage = (ViewGroup) guide.getChildAt(guide.getChildCount() - 1);
        lastPage.findViewById(R.id.piconclick).performClick();
        // getNextStartedActivity only reads the intent the splash sent, and MainActivity is built
        // from it here.
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show(main, "首页", "老北京炸酱面");
        writePng(main, new File("target/start.png"));

        main.findViewById(R.id.merchants).performClick();
        show(main, "商家", "老北京炸酱面馆");
        main.findViewById(R.id.shequ).performClick();
        show(main, "社区", "南锣鼓巷这家炸酱面真地道，面条筋道，酱香浓郁，推荐！");

        main.findViewById(R.id.buybus).performClick();
        // The first cart click is made as a visitor. The login is finished through Screens.logIn,
        // and the tab is clicked once more so it loads for that user.
        Screens.logIn(main, "13800138000", "123456");
        assertEquals("13800138000", MyApplication.getmLogingBean().phone);
        main.findViewById(R.id.buybus).performClick();
        show(main, "购物车", "老北京炸酱面");
        main.findViewById(R.id.my).performClick();
        show(main, "我的", "李小萌");
    }

    private static void show(Activity activity, String tab, String expected) throws Exception {
        // Prints what Screens.waitForText returns once the expected text is on screen.
        System.out.println("== " + tab + ": " + Screens.waitForText(activity, expected));
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws if
        // either side is zero. So this must run only after setup has laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== wrote " + file);
    }
}
