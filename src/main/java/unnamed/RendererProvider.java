/*
 * Builds an AppOpenBundleFiller off the caller's path: buildBundle submits a task to the
 * ContextHolder and returns its Promise. The task reads config.client when it runs.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzazn;

public final class RendererProvider implements Provider<AppOpenBundleFiller> {
	public final ContextHolder taskRunner;
	public final AdRequestConfig config;
	public final zzazn version;

	public RendererProvider(ContextHolder taskRunner, AdRequestConfig config, zzazn version) {
		this.taskRunner = taskRunner;
		this.config = config;
		this.version = version;
	}

	@Override
	public final Promise<AppOpenBundleFiller> buildBundle() {
		return this.taskRunner.submit(() -> new AppOpenBundleFiller(config.client, version));
	}
}
