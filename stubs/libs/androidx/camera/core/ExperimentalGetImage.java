/*
 * Stand-in for CameraX's ExperimentalGetImage marker (camera-core); see UseCase for why.
 */
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
