package org.apache.cordova.camera;

public class CameraLauncher {
}
