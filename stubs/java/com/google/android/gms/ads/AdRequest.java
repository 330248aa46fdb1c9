// Stand-in for the ads SDK's ad request (ad services are not rebuilt): there is no ad server to
// tell the test devices to.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
