// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package com.destroystokyo.paper.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerProfile {
    public final UUID id; public final String name; public final Map<String, ProfileProperty> properties = new HashMap<>();
    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }
    public void setProperty(ProfileProperty property) { properties.put(property.name(), property); }
}
