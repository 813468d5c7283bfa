// Stand-in for Paper's EventHandler: marks the methods the stand-in server hands events to.
package org.bukkit.event;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventHandler {}
