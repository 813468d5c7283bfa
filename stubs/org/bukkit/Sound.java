// Stand-in for Paper's Sound: the sounds TelreVo plays.
package org.bukkit;

public enum Sound { UI_TOAST_CHALLENGE_COMPLETE, ENTITY_EXPERIENCE_ORB_PICKUP }
