package de.zennoza.topnews.resource;

/**
 * Quality label reported for a video; UNDEFINED when the quality isn't known.
 */
public enum PseudoVideoQuality {
    /**
     * Constant names are sent lowercased as tracking values, so HD becomes "hd".
     */
    HD,
    SD,
    UNDEFINED
}
