/*
 * Holds app-wide state made at process start: a static handle to the application, the AR settings
 * read from resources, one background thread, and the current user as LiveData. The user starts as
 * an empty User, which is not signed in.
 */
package com.bravano.vvportal;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.datasource.bean.AppConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import bean.User;

public class BaseApplication extends Application {

    public static BaseApplication instance;

    /** Runs file and network work off the main thread. */
    public final Executor executor = Executors.newSingleThreadExecutor();

    public AppConfig appConfig;

    private final MutableLiveData<User> userLiveData = new MutableLiveData<>(new User());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appConfig = new AppConfig(getResources());
    }

    public User getAppUser() {
        return userLiveData.getValue();
    }

    public void setUser(User user) {
        // setValue may only be called on the main thread. From any other thread, postValue hands
        // the change to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            userLiveData.setValue(user);
        } else {
            userLiveData.postValue(user);
        }
    }

    public LiveData<User> getUserLiveData() {
        return userLiveData;
    }
}
