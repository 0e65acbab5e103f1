/*
 * Enumerates event categories, each with a lowercase name that toString returns and a list of
 * filter strings built when the constant is created, so one category can match several raw event
 * names.
 */
package com.bririvel.communication.misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum EventGroup {
    ALL("all"),
    DOOR("door"),
    WINDOW("window"),
    MOTION("motion"),
    SIREN("siren"),
    CAMERA("camera"),
    HOMECOMING("homecoming"),
    INTRUSION("intrusion", "smoke_alarm"),
    SYSTEM_HEALTH("systemhealth"),
    PHONE("phone"),
    SMARTPLUG("plug"),
    BUTTON("button"),
    SMOKE("smoke"),
    UNUSUAL("unusual");

    public static final String INTRUSION_NAME = "intrusion";
    public static final String SMOKE_ALARM_NAME = "smoke_alarm";

    private final List<String> filters = new ArrayList<>();
    private final String name;

    /**
     * Aliases are added first and the name last, so INTRUSION gets [smoke_alarm, intrusion] while
     * every other constant gets only its own name.
     */
    EventGroup(String name, String... aliases) {
        this.name = name;
        this.filters.addAll(Arrays.asList(aliases));
        this.filters.add(this.name);
    }

    /**
     * Returns the enum's own list rather than a copy.
     */
    public List<String> getFilters() {
        return filters;
    }

    @Override
    public String toString() {
        return name;
    }
}
