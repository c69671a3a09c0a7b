/*
 * Robolectric tests of ScreeProjectionActivity against StandInTv devices that answer UPnP search
 * on the real network. They cover listing TVs as they join and leave, refreshing from
 * UpnpController, picking a TV, opening help and closing. open() binds each page to one
 * ClingUpnpService, built on first use and kept across pages within a test, so later pages reuse a
 * registry that already knows earlier TVs. Network answers arrive on other threads, so checks go
 * through waitFor, which polls while draining the main looper. tearDown destroys every tracked
 * page still alive, then the service, then the TVs.
 */
package com.bravano.vvportal.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import device.ClingDevice;
import device.DeviceManager;

import control.UpnpController;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.ar.ScreensScreenshotTest;
import com.bravano.vvportal.screeprojection.mWebViewActivity;
import com.bravano.vvportal.upnp.services.ClingUpnpService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import tvstub.StandInTv;

import event.DeviceSelectedEvent;

/**
 * Runs inside the README's network namespace: the page's UPnP service and the stand-in TVs meet
 * over SSDP and HTTP on veth0.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreeProjectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<StandInTv> tvs = new ArrayList<>();
    /**
     * Every activity controller made through track, so tearDown can destroy those a test left
     * open.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();
    /**
     * Null until the first open in a test; later opens reuse it.
     */
    private ServiceController<ClingUpnpService> service;

    @After
    public void tearDown() {
        for (ActivityController<?> page : pages) {
            // Skips pages the test already destroyed itself.
            if (!page.get().isDestroyed()) {
                page.destroy();
            }
        }
        if (service != null) {
            service.destroy();
        }
        for (StandInTv tv : tvs) {
            tv.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openListsTheTvsThatAnswerAndDropsOneThatLeaves() throws Exception {
        StandInTv living = startTv("Living Room TV");
        ScreeProjectionActivity page = open();

        // Opening the page also starts the UPnP service, which is recorded as the next started
        // service.
        assertEquals(ClingUpnpService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // rows sorts the names, so the order of rows in the view does not matter.
        waitFor(() -> rows(page).equals(List.of("Living Room TV")));

        startTv("Bedroom TV");
        waitFor(() -> rows(page).equals(List.of("Bedroom TV", "Living Room TV")));
        ScreensScreenshotTest.shoot("projection", page);

        // Stopping a TV must reach the page as a removal, leaving only the other row.
        living.stop();
        waitFor(() -> rows(page).equals(List.of("Bedroom TV")));
    }

    @Test
    public void refreshShowsTheTipAndRebuildsTheListFromTheController() throws Exception {
        startTv("Living Room TV");
        ScreeProjectionActivity first = open();
        startTv("Bedroom TV");
        waitFor(() -> rows(first).size() == 2);
        // Destroying the first page leaves the service running, so its registry still holds both
        // TVs.
        pages.get(0).destroy();

        // The service runs on; a new page's listener hears no news of TVs the registry knows.
        ScreeProjectionActivity page = open();
        // Five idle seconds of main-looper time show that the new page is still empty and its
        // search tip still hidden before refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        View tip = page.findViewById(R.id.tv_searchdevice);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(List.of(), rows(page));

        page.findViewById(R.id.iv_screeprojection_refresh).performClick();

        assertEquals(View.VISIBLE, tip.getVisibility());
        // Refresh fills the list at once from the controller's registry, with no wait, and
        // DeviceManager ends up holding the same two devices.
        assertEquals(List.of("Bedroom TV", "Living Room TV"), rows(page));
        assertEquals(2, DeviceManager.getInstance().getDevices().size());
    }

    @Test
    public void pickingARowSelectsThatTvPostsTheEventAndCloses() throws Exception {
        startTv("Living Room TV");
        startTv("Bedroom TV");
        ScreeProjectionActivity page = open();
        waitFor(() -> rows(page).size() == 2);
        // Registered only around the click, so it counts just the events the click posts.
        SelectionWatcher subscriber = new SelectionWatcher();
        EventBus.getDefault().register(subscriber);
        try {
            ListView list = page.findViewById(R.id.lv_devices);
            // The unsorted adapter order is used here because the click needs the real row
            // position.
            int row = names(list).indexOf("Bedroom TV");
            list.performItemClick(null, row, row);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }

        ClingDevice selected = UpnpController.getInstance().getSelectedDevice();
        // The controller keeps the jupnp Device whose friendly name matches the clicked row.
        assertEquals("Bedroom TV", selected.getDevice().getDetails().getFriendlyName());
        assertEquals(1, subscriber.events.size());
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpOpensThePageFromTheAssetsBackClosesAndClosingUnbindsAndStopsListening() throws Exception {
        startTv("Living Room TV");
        ScreeProjectionActivity page = open();
        waitFor(() -> rows(page).equals(List.of("Living Room TV")));

        page.findViewById(R.id.view_help).performClick();
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(mWebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help page is tracked so that tearDown destroys it as well.
        mWebViewActivity helpPage = track(Robolectric.buildActivity(mWebViewActivity.class, help)).setup().get();
        WebView web = (WebView) ((ViewGroup) helpPage.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/screeprojection_help.html", url);
        // Opening the asset shows that the loaded file exists in the app's assets; a missing one
        // would throw.
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();

        page.findViewById(R.id.btn_tv_screeprojection_title_back).performClick();
        assertTrue(page.isFinishing());
        pages.get(0).destroy();
        // Destroying the page unbinds its one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // The closed page hears of no TV that comes after it.
        startTv("Bedroom TV");
        // Waits on the service's registry itself, since the closed page's list is expected to stay
        // unchanged.
        waitFor(() -> service.get().getRegistry().getDevices(UpnpController.MEDIA_RENDERER).size() == 2);
        // Only the old row remains, showing that the closed page took no addition.
        assertEquals(List.of("Living Room TV"), rows(page));
    }

    public static class SelectionWatcher {
        final List<DeviceSelectedEvent> events = new ArrayList<>();

        @Subscribe
        public void onSelected(DeviceSelectedEvent event) {
            events.add(event);
        }
    }

    /**
     * Each started TV is tracked so that tearDown stops it even when a test fails.
     */
    private StandInTv startTv(String name) throws Exception {
        StandInTv tv = new StandInTv(name);
        tv.start();
        tvs.add(tv);
        return tv;
    }

    // Plays the system's part: binding hands out the binder of a service in this process, which
    // is created when the page asks for it (the first time) and runs on after the page closes.
    private ScreeProjectionActivity open() {
        boolean first = service == null;
        if (first) {
            service = Robolectric.buildService(ClingUpnpService.class);
            // Makes Robolectric hand this binder to any bindService call for the component.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ClingUpnpService.class), service.get().onBind(null));
        }
        // The page binds in onCreate; as on a device, the service starts once the page has
        // resumed, and the connection arrives right after (creating it runs the main looper).
        ActivityController<ScreeProjectionActivity> page = track(
                Robolectric.buildActivity(ScreeProjectionActivity.class)).create().start().postCreate(null).resume();
        if (first) {
            service.create();
        }
        page.visible();
        // Delivers the queued connection and any posted work before the caller looks at the page.
        shadowOf(getMainLooper()).idle();
        return page.get();
    }

    private <T extends ActivityController<?>> T track(T page) {
        pages.add(page);
        return page;
    }

    private static List<String> rows(ScreeProjectionActivity page) {
        // Returns a sorted copy, so comparisons ignore the order in which the answers arrived.
        List<String> names = names(page.findViewById(R.id.lv_devices));
        Collections.sort(names);
        return names;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Assumes each row view is a TextView; getView with no convertView builds a fresh view
            // for every row.
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    // UPnP answers arrive on jupnp threads; the page takes them on the main looper.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Example: a check that becomes true after 300 ms passes on about the seventh poll. If it
        // is still false after 20 seconds, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a result that is true on the last
            // poll still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
