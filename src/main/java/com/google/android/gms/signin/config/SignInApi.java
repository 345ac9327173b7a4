/*
 * Defines two factories that create l sign-in clients, each with its own single-thread executor.
 * The public factory uses the SignInOptions the caller supplies, while the internal one always
 * uses the defaults and passes false instead of true as the third l argument. A static block pairs
 * each factory with its key and a name in a c_2 object.
 */
package com.google.android.gms.signin.config;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.d;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.k;
import com.google.android.gms.signin.internal.l;

import java.util.concurrent.Executors;

public final class SignInApi {
	private static com.google.android.gms.common.api.e<l> API_CLIENT_KEY = new com.google.android.gms.common.api.e<l>();
	private static com.google.android.gms.common.api.e<l> INTERNAL_CLIENT_KEY = new com.google.android.gms.common.api.e<l>();
	public static final f<l, SignInOptions> API =
			new f() {
				public final d a(final Context ctx, final Looper looper, final com.google.android.gms.common.internal.i clientSettings, final Object options, final i connectionCallbacks, final k connectionFailedListener) {
					// A null options object falls back to DEFAULT, and any other type fails this
					// cast with a ClassCastException.
					final SignInOptions signInOptions = options == null ? SignInOptions.DEFAULT : (SignInOptions) options;
					// Each client built here gets a newly created single-thread executor.
					return new l(ctx, looper, true, clientSettings, signInOptions, connectionCallbacks, connectionFailedListener, Executors.newSingleThreadExecutor());
				}
			};
	private static f<l, com.google.b.a.a_2> internalApiFactory = new f() {
		public final d a(final Context ctx, final Looper looper, final com.google.android.gms.common.internal.i clientSettings, final Object options, final i connectionCallbacks, final k connectionFailedListener) {
			// The options argument is ignored here, so every internal client gets DEFAULT.
			return new l(ctx, looper, false, clientSettings, SignInOptions.DEFAULT, connectionCallbacks, connectionFailedListener, Executors.newSingleThreadExecutor());
		}
	};

	static {
		new com.google.android.gms.common.api.c_2<>("SignIn.API", API, API_CLIENT_KEY);
		new com.google.android.gms.common.api.c_2<>("SignIn.INTERNAL_API", internalApiFactory, INTERNAL_CLIENT_KEY);
		new com.google.android.gms.b.e();
	}
}
