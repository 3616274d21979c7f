// Stand-in for Paper's API (stubs/, not the real server): only what the plugin calls.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value, String signature) {}
