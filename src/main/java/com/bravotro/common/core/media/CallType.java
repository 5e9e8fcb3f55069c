package com.bravotro.common.core.media;

/**
 * Media of a session: the call types are Audio, Video and AudioVideo; Chat and FileTransfer are
 * the messaging kinds.
 */
public enum CallType {
    Audio,
    Video,
    AudioVideo,
    Chat,
    FileTransfer;

    public static boolean isVideoType(CallType type) {
        return type == Video || type == AudioVideo;
    }

    public static boolean isAudioVideoType(CallType type) {
        return type == Audio || type == Video || type == AudioVideo;
    }
}
