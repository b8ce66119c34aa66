/*
 * A test double for Android's content service, installed by reflection. Each test calls install,
 * which sets the shared static observer list. ContentResolver then adds and removes sync status
 * observers on that list through a dynamic proxy. changed() notifies every observer on the list.
 */
package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.IContentService;
import android.content.ISyncStatusObserver;
import android.os.RemoteException;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the framework's sync status service, which Robolectric doesn't have: keeps the status
 * observers that ContentResolver registers and tells them of a change.
 */
final class SyncStatusService {

    static final List<ISyncStatusObserver> observers = new ArrayList<>();

    static void install() {
        // The list is static and outlives a test, so it is emptied before each new proxy is
        // installed.
        observers.clear();
        Object service = Proxy.newProxyInstance(IContentService.class.getClassLoader(), new Class<?>[] {IContentService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addStatusChangeListener")) {
                        // The observer is the second argument of addStatusChangeListener; the
                        // first is the type mask, which is ignored.
                        observers.add((ISyncStatusObserver) args[1]);
                    } else if (method.getName().equals("removeStatusChangeListener")) {
                        observers.remove(args[0]);
                    }
                    // Every proxied call, handled or not, answers null.
                    return null;
                });
        // Overwrites ContentResolver's cached service, so later listener calls reach this proxy.
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", service);
    }

    static void changed() throws RemoteException {
        // The list is iterated over a copy, so an observer that unregisters during its callback
        // does not disturb the loop.
        for (ISyncStatusObserver observer : new ArrayList<>(observers)) {
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }

}
