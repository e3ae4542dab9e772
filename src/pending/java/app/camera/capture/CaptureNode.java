/*
 * Turns each take-picture call into two linked requests: a list of camera capture requests, one
 * per stage of the config's capture bundle, and a processing request that carries the same bundle
 * and the caller's output options. The constructor derives the image format and the other Settings
 * from the config, creates the BaseView processor and feeds its transformed output into the
 * AppScope pipeline. The same Settings supply the surface, output crop and consumers that the
 * request builders, the session builder and the notify methods use later. A static counter numbers
 * captures across all instances.
 */
package app.camera.capture;

import android.graphics.ImageFormat;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.common.util.concurrent.ListenableFuture;

import i0.i1_2;
import i0.j1_2;
import i0.m2_2;
import i0.q0_2;
import i0.r0_2;
import i0.s0_2;

import j0.o_2;
import j0.p_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import androidx.core.util.Pair;

public class CaptureNode {
    /**
     * takePicture reads this value and then increments it, so the first capture gets 0 and the
     * next gets 1; because it is static, every CaptureNode shares it.
     */
    private static int requestIdCounter = 0;
    // Decides whether the rotation option may be written into a request.
    static final p0.b_2 sharedLock = new p0.b_2();

    private final i1_2 config;
    private final r0_2 captureConfig;
    private final AppScope pipeline;
    private final BaseView processor;
    private final BaseView.Settings settings;

    /**
     * config is stored before Settings is built, because getImageFormat reads it. A null
     * resolutionOverride leaves the pipeline's second argument null, and a null executor from
     * config.c0 fails at once with a NullPointerException.
     */
    public CaptureNode(
        i1_2 config,
        Size sensorRect,
        f0.k_2 resolutionOverride,
        boolean isVirtualCamera,
        Size previewSize,
        int postviewSize) {
        o_2.a();
        this.config = config;
        this.captureConfig = r0_2.a_2.j(config).h();
        this.processor = new BaseView();

        Executor executor = config.c0(k0.a_2.c());
        Objects.requireNonNull(executor);
        r0.y_2 captureNode = null;
        if (resolutionOverride != null) {
            captureNode = new r0.y_2(resolutionOverride);
        }
        this.pipeline = new AppScope(executor, captureNode);

        this.settings = BaseView.Settings.of(
          sensorRect, config.n(), getImageFormat(),
            isVirtualCamera, config.b0(),
            previewSize, postviewSize);

        // The processor's output becomes the pipeline's input.
        pipeline.transform(processor.transform(settings));
    }

    /**
     * Builds one capture request per stage of the capture bundle.
     */
    private AuthenticationGetHandler buildRequests(int sensorOrientation, q0_2 captureBundle,
        CertificateStorage request, CertificateType requestListener) {
        List<r0_2> builders = new ArrayList<>();

        // Every request of one capture shares this key, taken from the bundle's hash code, and
        // each request is tagged with the key plus its stage id. A bundle with three stages
        // therefore yields three requests under one key.
        String requestKey = String.valueOf(captureBundle.hashCode());
        List<s0_2> captureStages = captureBundle.a();
        Objects.requireNonNull(captureStages);
        for (s0_2 captureStage : captureStages) {
            r0_2.a_2 builder = new r0_2.a_2();
            builder.u(captureConfig.k());
            builder.e(captureConfig.g());
            builder.a(request.getCaptureCallbacks());

            builder.f(settings.getSurface());
            builder.s(hasOutputCrop());
            // Rotation and JPEG quality are only written for a matching input format.
            if (q0.b_2.j(settings.getInputFormat())) {
                if (CaptureNode.sharedLock.a()) {
                    builder.d(r0_2.i, request.getRotationDegrees());
                }
                builder.d(r0_2.j, getJpegQuality(request));
            }
            builder.e(captureStage.a().g());
            builder.g(requestKey, captureStage.getId());
            builder.q(sensorOrientation);
            builder.c(settings.getCaptureCallback());

            builders.add(builder.h());
        }

        // The same listener goes to the camera requests here and to the processing request in
        // createPipelineRequest.
        return new AuthenticationGetHandler(builders, requestListener);
    }

    /**
     * Returns the capture bundle of the config, falling back to the default bundle.
     */
    private q0_2 getCaptureRequest() {
        q0_2 captureBundle = config.X(f0.z_2.b());
        // A null bundle stops the capture with a NullPointerException before any request is built.
        Objects.requireNonNull(captureBundle);
        return captureBundle;
    }

    private CertificateParametersProvider createPipelineRequest(int sensorOrientation, q0_2 captureBundle,
        CertificateStorage cameraRequest, CertificateType requestListener,
        @Nullable ListenableFuture<Void> requestFuture) {
        // Copies the caller's output options, crop, rotation, quality and transform, and adds the
        // same sequence number that the camera requests get.
        return new CertificateParametersProvider(
            captureBundle,
            cameraRequest.getOutputFileOptions(),
            cameraRequest.getCropRect(),
            cameraRequest.getRotationDegrees(),
            cameraRequest.getJpegQuality(),
            cameraRequest.getSensorToBufferTransform(),
            requestListener,
            requestFuture,
            sensorOrientation);
    }

    private int getImageFormat() {
        // A format set on the config takes precedence.
        Integer mimeType = config.d(i1_2.M, null);
        if (mimeType != null) {
            return mimeType;
        }

        // Without an explicit format, JPEG_R is chosen only when j1_2.h holds exactly JPEG_R; an
        // absent value or any other format falls back to plain JPEG.
        Integer imageFormat = config.d(j1_2.h, null);
        if (imageFormat != null && imageFormat == ImageFormat.JPEG_R) {
            return ImageFormat.JPEG_R;
        } else {
            return ImageFormat.JPEG;
        }
    }

    private boolean hasOutputCrop() {
        return settings.getOutputCrop() != null;
    }

    /**
     * Releases the processor before the pipeline that takes its output.
     */
    @UiThread
    public void release() {
        o_2.a();
        processor.release();
        pipeline.release();
    }

    // Creates the camera request and the processing request for one capture.
    Pair<AuthenticationGetHandler, CertificateParametersProvider> takePicture(
        CertificateStorage cameraRequest, CertificateType requestListener,
        @Nullable ListenableFuture<Void> requestFuture) {
        o_2.a();
        q0_2 captureBundle = getCaptureRequest();
        int requestSequence = requestIdCounter;
        requestIdCounter++;
        // Both halves of the pair get the same requestSequence, which ties the camera requests to
        // their processing request.
        return new Pair<>(
            buildRequests(requestSequence, captureBundle, cameraRequest, requestListener),
            createPipelineRequest(requestSequence, captureBundle, cameraRequest, requestListener,
                requestFuture));
    }

    /**
     * The builder starts from the config and the input size, then gets the Settings surface; the
     * output crop is set only when Settings has one.
     */
    public m2_2.b_2 newSessionBuilder(Size inputSize) {
        m2_2.b_2 builder = m2_2.b_2.p(config, inputSize);
        builder.h(settings.getSurface());
        if (settings.getOutputCrop() != null) {
            builder.v(settings.getOutputCrop());
        }
        return builder;
    }

    /**
     * Returns the JPEG quality to write into a capture request.
     */
    int getJpegQuality(CertificateStorage request) {
        // The request's quality is replaced only when the request has an on-disk callback and
        // p_2.h holds for its crop rectangle and the Settings size. With no on-disk callback, the
        // request's own quality is returned whatever the crop.
        boolean inputNeedsEncoding =
            request.getOnDiskCallback() != null;
        boolean outputNeedsEncoding =
            p_2.h(request.getCropRect(), settings.getSize());
        if (!inputNeedsEncoding || !outputNeedsEncoding) {
            return request.getJpegQuality();
        }
        // Both apply: the quality depends only on the capture mode.
        if (request.getCaptureMode() == 0) {
            // Mode 0 gives 100; any other mode, for example 1, gives 95.
            return 100;
        }
        return 95;
    }

    public int getPendingCount() {
        o_2.a();
        return processor.getPendingCount();
    }

    /**
     * Errors here, and results in notifyCaptured, go straight to the consumers held in Settings,
     * not through the pipeline.
     */
    void notifyError(ResetEnterpriseAccountService.CaptureError error) {
        o_2.a();
        settings.getErrorConsumer().accept(error);
    }

    public void setCaptureListener(
        @Nullable androidx.camera.core.e_2.a_2 captureListener) {
        o_2.a();
        processor.setCaptureListener(captureListener);
    }

    void notifyCaptured(CertificateParametersProvider result) {
        o_2.a();
        settings.getRequestConsumer().accept(result);
    }

}
