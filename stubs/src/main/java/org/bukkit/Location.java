// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit;

/** Where a sound plays; the stand-in has no world, so a location carries nothing. */
public class Location {}
