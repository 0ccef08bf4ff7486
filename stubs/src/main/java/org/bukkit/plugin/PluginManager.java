// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Delivers events to the @EventHandler methods of registered listeners, by priority. */
public class PluginManager {
    private static final class Registration {
        final Listener listener;
        final Plugin plugin;
        final Method method;
        final EventHandler handler;

        Registration(Listener listener, Plugin plugin, Method method, EventHandler handler) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
            this.handler = handler;
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    /**
     * Unlike Bukkit, which throws when the plugin is not enabled, this registers handlers for any
     * plugin.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler h = m.getAnnotation(EventHandler.class);
                if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    m.setAccessible(true);
                    registrations.add(new Registration(listener, plugin, m, h));
                }
            }
        }
    }

    /** Removes the handlers of this listener, or of every listener of this plugin. */
    public void unregister(Object listenerOrPlugin) {
        registrations.removeIf(r -> r.listener == listenerOrPlugin || r.plugin == listenerOrPlugin);
    }

    public void callEvent(Event event) {
        List<Registration> list = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.method.getParameterTypes()[0].isInstance(event)) list.add(r);
        }
        list.sort(Comparator.comparing(r -> r.handler.priority()));
        for (Registration r : list) {
            if (r.handler.ignoreCancelled() && event.isCancelled()) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException ex) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + r.plugin.getDescription().getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                // Bukkit catches any failure of a handler call and logs it, while this stub lets
                // an access failure escape callEvent.
                throw new IllegalStateException(ex);
            }
        }
    }
}
