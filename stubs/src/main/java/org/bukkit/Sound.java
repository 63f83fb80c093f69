// Stand-in for Paper (not Paper itself): written from the plug-in's calls, only the members it uses.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_BASS, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK }
