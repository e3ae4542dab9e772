package camera2interop;

import android.hardware.camera2.CaptureRequest;

import f0.b0_2;

import i0.h2_2;
import i0.t0_2;
import i0.t1_2;
import i0.u1_2;
import i0.z1_2;

/**
 * A class to hold {@link android.hardware.camera2.CaptureRequest} options.
 */
public class Camera2CaptureOptions implements h2_2 {
	private final t0_2 config;

	/** Constructs an instance with the supplied configuration. */
	public Camera2CaptureOptions(t0_2 config) {
		this.config = config;
	}

	@Override
	public t0_2 getConfig() {
		return config;
	}

	/**
	 * Builder for a {@link Camera2CaptureOptions}.
	 */
	public static final class Builder implements b0_2<Camera2CaptureOptions> {

		/**
		 * Each builder owns a separate bundle. Both setCaptureRequestOption and fromCaptureOptions
		 * write into it through M or L.
		 */
		private final u1_2 optionsBundle = u1_2.a0();

		/** Constructs an empty Builder. */
		public Builder() {
			// Do nothing.
		}

		/**
		 * Constructs a Builder from the capture request options of an existing configuration.
		 *
		 * @param captureOptions The configuration which holds the options parameters.
		 * @return A new Builder whose initial values are the configuration's capture request options.
		 */
		public static Builder fromCaptureOptions(
				t0_2 captureOptions) {
			// Copies only the options listed under the "camera2.captureRequest.option." prefix.
			// Each option is re-inserted with the b and e values from the source configuration, so
			// other options in captureOptions are not carried over.
			Builder builder = new Builder();
			captureOptions.g(
					"camera2.captureRequest.option.", option -> {
						builder.a().L(option, captureOptions.b(option), captureOptions.e(option));
						return true;
					});
			return builder;
		}

		/**
		 * Exposes the same bundle that build() reads. The lambda in fromCaptureOptions writes
		 * through this accessor.
		 */
		@Override
		public t1_2 a() {
			return optionsBundle;
		}

		/** Builds a {@link Camera2CaptureOptions} populated with current options. */
		public Camera2CaptureOptions build() {
			// Each call wraps the current bundle in a new Camera2CaptureOptions. Nothing resets
			// the builder, so it can still be changed and built again.
			return new Camera2CaptureOptions(z1_2.Z(optionsBundle));
		}

		/**
		 * Inserts a {@link android.hardware.camera2.CaptureRequest} key/value which will be
		 * attached to each capture request.
		 *
		 * @param key   the CaptureRequest key.
		 * @param value the CaptureRequest value.
		 * @return the current builder.
		 */
		public <ValueT> Builder setCaptureRequestOption(
				CaptureRequest.Key<ValueT> key, ValueT value) {
			// The CaptureRequest key is converted with x.a_2.X before it is stored. The method
			// returns this so several options can be chained.
			t0_2.a_2 option = x.a_2.X(key);
			optionsBundle.M(option, value);
			return this;
		}
	}
}
