/*
 * Shared integer constants for flash mode, camera facing, landscape angles and render choice; the
 * flash values 0 to 4 are the same keys CameraController maps to the camera's flash mode strings.
 */
package com.bravotro.common.core.media.camera;

import com.bravotro.common.core.integration.interf.IKeep;

public interface CameraConfig extends IKeep {
    int FLASH_OFF = 0;
    int FLASH_ON = 1;
    int FLASH_TORCH = 2;
    int FLASH_AUTO = 3;
    int FLASH_RED_EYE = 4;
    int FACING_BACK = 0;
    int FACING_FRONT = 1;
    int LANDSCAPE_90 = 90;
    int LANDSCAPE_270 = 270;
    int RENDER_OPENGL = 0;
    int RENDER_AUTO = 1;
}
