package com.pellalix.nativeaccess;

/**
 * Implemented by the game; both paths are null when the pick failed or was cancelled.
 */
public interface ImagePickListener {
    /**
     * On success the paths end in avatar_big.jpg and avatar_small.jpg.
     */
    void onPick(String pickImagePath, String scaleImagePath);
}
