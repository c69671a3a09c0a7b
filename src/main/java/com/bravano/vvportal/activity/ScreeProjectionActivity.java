/*
 * Lets the user pick a cast target found over UPnP and hands the choice to the rest of the app.
 * onCreate builds the views, starts and binds ClingUpnpService, and wires the list. When the
 * service connects, the UpnpController singleton gets the service and a DeviceHandler, this page's
 * DeviceRegistryListener joins the controller's registry, and a search starts. Registry add and
 * remove callbacks are forwarded onto the UI thread into the list adapter, while the refresh
 * button replaces the whole list with the controller's current devices. Tapping a device stores it
 * in the controller, posts DeviceSelectedEvent and closes the page; onDestroy undoes the EventBus,
 * service, listener and receiver registrations.
 */
package com.bravano.vvportal.activity;

import device.ClingDevice;
import device.DeviceManager;
import device.IDevice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import listener.DeviceChangeListener;
import listener.DeviceRegistryListener;

import control.DeviceHandler;
import control.UpnpController;

import adapter.DeviceAdapter;

import event.DeviceSelectedEvent;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.screeprojection.DeviceConnectEvent;
import com.bravano.vvportal.screeprojection.NetWorkRecevier;
import com.bravano.vvportal.screeprojection.mWebViewActivity;
import com.bravano.vvportal.upnp.services.ClingUpnpService;

import java.util.Collection;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jupnp.model.meta.Device;
import org.jupnp.registry.Registry;

/**
 * 投屏选择设备页面, 使用 upnp 协议
 */
public class ScreeProjectionActivity extends Activity implements View.OnClickListener {
    private ConstraintLayout helpView;
    private TextView searchDeviceView; // 搜索设备
    private ImageView backButton;
    private TextView titleView;
    private ImageView refreshButton;
    private TextView tipsView;
    private TextView searchView;
    private View titleLayout;
    private View searchLayout;


    // upnp 设备变化监听
    private DeviceRegistryListener deviceRegistry = new DeviceRegistryListener();
    /**
     * Null until onServiceConnected runs, which is why onDestroy checks it before removing the
     * listener.
     */
    private Registry registry; // 监听所在的注册表
    // 投屏列表 ui，刷新设备等操作
    private ListView deviceListView; // 设备列表
    /**
     * Holds ClingDevice items, filled both by registry callbacks and by refreshDeviceList, which
     * clears it first.
     */
    private ArrayAdapter<ClingDevice> deviceAdapter; // 设备列表适配器


    /**
     * delayMillis is the delay in milliseconds before the search tip is hidden. The Handler binds
     * to the calling thread's looper, so this must be called on the UI thread.
     */
    private void hideSearchTipDelayed(int delayMillis) {
        // Each call posts its own runnable and none is ever cancelled, so a pending earlier hide
        // can cut a later tip short.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchDeviceView.setVisibility(View.GONE);
            }
        }, delayMillis);
    }

    private NetWorkRecevier netWorkRecevier;

    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("发现设备（upnp）", "mUpnpServiceConnection onServiceConnected");
            // The cast relies on the service handing back its LocalBinder, which gives direct
            // access to the service object.
            ClingUpnpService.LocalBinder serviceBinder = (ClingUpnpService.LocalBinder) service;
            ClingUpnpService upnpService = serviceBinder.getService();
            UpnpController controller = UpnpController.getInstance();
            controller.setUpnpService(upnpService);
            controller.setDeviceHandler(new DeviceHandler());
            // The registry comes from the controller, so it exists only after setUpnpService; the
            // listener is added before searchDevices so devices found by that search reach the
            // list.
            registry = controller.getRegistry();
            registry.addListener(deviceRegistry);
            controller.searchDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("发现设备（upnp）", "mUpnpServiceConnection onServiceDisconnected");
            UpnpController controller = UpnpController.getInstance();
            // Only the controller's service reference is cleared; the registry field and its
            // listener stay until onDestroy.
            controller.setUpnpService(null);
        }
    };

    private void bindUpnpService() {
        Intent upnpServiceIntent = new Intent(BaseApplication.instance, ClingUpnpService.class);
        Log.i("upnp", "bindServices: ");
        // Started as well as bound, so unbinding in onDestroy does not stop the service.
        startService(upnpServiceIntent);
        bindService(upnpServiceIntent, mUpnpServiceConnection, BIND_AUTO_CREATE);
    }

    // 初始化 ui
    private void initViews() {
        deviceListView = findViewById(R.id.lv_devices);
        backButton = findViewById(R.id.btn_tv_screeprojection_title_back);
        titleView = findViewById(R.id.tv_screeprojection_title);
        refreshButton = findViewById(R.id.iv_screeprojection_refresh);
        tipsView = findViewById(R.id.tv_screeprojection_tips);
        searchView = findViewById(R.id.tv_screeprojection_search);
        titleLayout = findViewById(R.id.bl_screeprojection_title);
        searchLayout = findViewById(R.id.bl_screeprojection_search);
        searchDeviceView = findViewById(R.id.tv_searchdevice);
        helpView = findViewById(R.id.view_help);


        titleView.setText("选择设备");

        // DeviceAdapter is held as an ArrayAdapter<ClingDevice>, so the add, remove, clear and
        // addAll calls below are ArrayAdapter operations.
        deviceAdapter = new DeviceAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
    }

    private void bindListeners() {

        // The search tip and the help view both route to onClick, which has a branch only for the
        // help view's id.
        searchDeviceView.setOnClickListener(this::onClick);
        refreshButton.setEnabled(true);
        refreshButton.setOnClickListener(this);
        helpView.setOnClickListener(this::onClick);
        backButton.setOnClickListener(this);
        // 设置item点击事件
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item, or a device without an underlying jupnp Device, ends the click
                // without closing the page.
                ClingDevice selectedDevice = deviceAdapter.getItem(position);
                // 如果被点击的设备为null, 则跳过执行
                if (Objects.isNull(selectedDevice)) {
                    return;
                }
                // 存储当前选定的设备
                UpnpController controller = UpnpController.getInstance();
                // The device is stored as selected before the Device check below, so the
                // controller keeps it even when that check ends the click.
                controller.setSelectedDevice(selectedDevice);
                // 选定设备后，即执行按下设备时的事件，然后finish
                Device device = selectedDevice.getDevice();
                // 获取设备，确认是否有效
                if (Objects.isNull(device)) {
                    return;
                }
                Log.i("选择设备(upnp)", "onItemClick: " + device.getIdentity().getUdn());

                // The event carries no data; the choice is what was set on UpnpController above.
                EventBus.getDefault().post(new DeviceSelectedEvent());
                finish();
            }
        });

        // Installed after bindUpnpService, but onServiceConnected is delivered on the main thread
        // after onCreate returns, so this listener is set before the registry listener is even
        // added.
        deviceRegistry.setOnDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void onDeviceRemoved(final IDevice device) {
                // 移除设备
                ScreeProjectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("设备列表（upnp）", "run: 移除设备");
                        // runOnUiThread moves the change onto the UI thread, which ArrayAdapter
                        // and ListView require; the cast throws ClassCastException for any IDevice
                        // that is not a ClingDevice.
                        deviceAdapter.remove((ClingDevice) device);
                    }
                });
            }

            @Override
            public void onDeviceAdded(final IDevice device) {
                ScreeProjectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("设备列表（upnp）", "run: 添加设备");
                        deviceAdapter.add((ClingDevice) device);
                    }
                });
            }
        });

    }

    private void showViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        helpView.setVisibility(View.VISIBLE);
        searchDeviceView.setVisibility(View.VISIBLE);
        // The tip shown above is hidden 12 seconds later, unless an earlier pending hide fires
        // first.
        hideSearchTipDelayed(12000);
    }

    // 刷新设备列表
    private void refreshDeviceList() {
        // Raw Collection from the controller; it is handed to DeviceManager even when null, but
        // the list is only touched when it is non-null.
        Collection devices = UpnpController.getInstance().getDevices();
        DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.setDevices(devices);
        Log.i("刷新设备列表", "refreshDeviceList:001 " + devices);
        if (devices != null) {
            try {
                // clear runs before addAll, so if addAll throws the list is left empty and the
                // exception is only logged.
                deviceAdapter.clear();
                Log.i("刷新设备列表", "refreshDeviceList: " + devices);
                deviceAdapter.addAll(devices);
            } catch (Exception e) {
                Log.i("刷新设备列表", "刷新列表错误异常 == " + e);
            }
        }
    }

    private void setupView() {
        // Views must be looked up first, because showViews and bindListeners dereference them.
        initViews();
        showViews();
        Log.i("设定布局--upnp", "setView: ");
        bindUpnpService();
        bindListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeviceConnectedEvent(DeviceConnectEvent event) {
        Log.i("连接设备", "DeviceConnectedEvent: ");
    }

    // 生命周期的相关方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_screeprojection_serce);
        setupView();
        netWorkRecevier = new NetWorkRecevier();
        // Connectivity broadcasts are received for the page's whole life; the receiver is
        // unregistered and nulled in onDestroy.
        registerReceiver(netWorkRecevier, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // showViews has already posted a 12-second hide, so the tip first disappears at 5 seconds,
        // when this earlier post fires.
        hideSearchTipDelayed(5000);

    }

    // 实现接口 OnClick 的相关的方法
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the back, refresh and help ids have branches; any other view, such as the search
        // tip, is ignored.
        if (viewId == R.id.btn_tv_screeprojection_title_back) {
            finish();
        } else if (viewId == R.id.iv_screeprojection_refresh) {
            // 刷新按钮的点击事件
            searchDeviceView.setVisibility(View.VISIBLE);
            hideSearchTipDelayed(12000);
            Log.i("投屏", "搜索btn的点击事件");
            // Refresh re-reads the controller's device list rather than starting a new search.
            refreshDeviceList();
        } else if (viewId == R.id.view_help) {
            startActivity(new Intent(ScreeProjectionActivity.this, mWebViewActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 解绑服务
        unbindService(mUpnpServiceConnection);
        // The service runs on, so its registry must let go of this page's listener.
        if (registry != null) {
            registry.removeListener(deviceRegistry);
        }
        if (netWorkRecevier != null) {
            unregisterReceiver(netWorkRecevier);
            netWorkRecevier = null;
        }

    }
}
