package com.dalbelix.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelix.MyApplication;
import com.dalbelix.R;
import com.dalbelix.activity.loging.LoadActivity;
import com.dalbelix.activity.loging.LogingActivity;
import com.dalbelix.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: from the launcher intent through the splash's guide pages to MainActivity's five tabs,
 * each filled from the backend replacement. It prints what each tab shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherIntoFiveFilledTabs() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadActivity.class.getName(), launch.getComponent().getClassName());

        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        ViewPager guide = (ViewPager) load.findViewById(R.id.guanggao);
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        ViewGroup lastPage = (ViewGroup) guide.getChildAt(guide.getChildCount() - 1);
        lastPage.findViewById(R.id.piconclick).performClick();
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
        logIn(main, "13800138000", "123456");
        main.findViewById(R.id.buybus).performClick();
        show(main, "购物车", "老北京炸酱面");
        main.findViewById(R.id.my).performClick();
        show(main, "我的", "李小萌");
    }

    /** The cart asks a visitor to log in: the login screen opens, and the seeded user logs in there. */
    private static void logIn(Activity from, String phone, String password) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("the login screen opens", intent);
        assertEquals(LogingActivity.class.getName(), intent.getComponent().getClassName());
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loging).performClick();
        long end = System.currentTimeMillis() + 8000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(phone, MyApplication.getmLogingBean().phone);
    }

    /** Waits until the screen shows the expected text, then prints what it shows. */
    private static void show(Activity activity, String tab, String expected) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        List<String> texts = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        while (!texts.contains(expected)) {
            if (System.currentTimeMillis() > end) {
                fail(tab + " does not show " + expected + ": " + texts);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            texts = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        }
        System.out.println("== " + tab + ": " + texts);
    }

    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== wrote " + file);
    }
}
